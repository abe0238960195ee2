/*
 * Part of the stand-in server (see StubServer): /api/CarteiraCreditos, the signed-in user's wallet:
 * the credits the business grants to their e-mail (seed "CreditosCarteira", Beneficio) less what
 * their orders took from it (Consumo; a cancelled order takes nothing). No credits, no wallet.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CarteiraCreditos extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (!c.is("GET", "listar")) return null;
        Store.User user = c.user();
        List<Map<String, Object>> movimentos = movimentos(c.store, user);
        Map<String, Object> reply = ok();
        if (movimentos.isEmpty()) return reply;
        Map<String, Object> carteira = new LinkedHashMap<>();
        carteira.put("Saldo", saldo(c.store, user));
        carteira.put("StatusCarteira", "Ativo");
        carteira.put("StatusCarteiraId", 1);
        carteira.put("CarteiraId", (int) user.id);
        carteira.put("Pontuacoes", movimentos);
        reply.put("Carteiras", List.of(carteira));
        return reply;
    }

    /** Balance: unexpired credits less what orders took. */
    static double saldo(Store store, Store.User user) {
        double saldo = 0;
        for (Map<String, Object> m : movimentos(store, user)) {
            boolean credito = (int) m.get("TipoMovimentacaoPontuacaoId") == 3;
            if (!credito || LocalDateTime.parse((String) m.get("DataExpiracao")).isAfter(LocalDateTime.now())) {
                saldo += (credito ? 1 : -1) * (double) m.get("Valor");
            }
        }
        return Math.round(saldo * 100) / 100.0;
    }

    private static List<Map<String, Object>> movimentos(Store store, Store.User user) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (JsonElement x : store.list("CreditosCarteira")) {
            JsonObject credito = x.getAsJsonObject();
            if (!credito.get("Email").getAsString().equalsIgnoreCase(user.email)) continue;
            lista.add(movimento(3, credito.get("Valor").getAsDouble(), credito.get("Observacao").getAsString(),
                    credito.get("Data").getAsString(), credito.get("DataExpiracao").getAsString()));
        }
        for (Store.Order o : store.ordersOf(user)) {
            if (o.usoCarteira > 0 && !o.status.equals(Store.CANCELADO)) {
                lista.add(movimento(1, o.usoCarteira, "Pedido " + o.comandaId, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(o.criado), null));
            }
        }
        return lista;
    }

    private static Map<String, Object> movimento(int tipo, double valor, String observacao, String data, String expira) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("TipoMovimentacaoPontuacaoId", tipo);
        m.put("Valor", valor);
        m.put("Observacao", observacao);
        m.put("Data", data);
        m.put("DataExpiracao", expira);
        return m;
    }
}
