/*
 * Part of the stand-in server (see StubServer): /api/Cartelas, the signed-in user's loyalty cards:
 * one per seeded loyalty model (Fidelidades, one per restaurant) whose program has not ended, most
 * points first. Points come from the user's paid orders at the model's restaurant (saldo, pontos),
 * less those its prizes spent (Pedidos), and are lost when no paid order came within
 * ValidadeEmDias. A card is about to be inactivated (ParaInativar) or its program to end
 * (ParaExpirar) within PrazoMinimoValidadeEmDias; then DiasParaExpiracao counts the days left,
 * today included. A menu (Estabelecimentos/Obter) gets its restaurant's model, the user's points
 * there and a last prize category (premios).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cartelas extends Group {

    private static final long DIA = 24L * 60 * 60 * 1000;

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (!c.is("GET", "listar")) return null;
        Store.User user = c.user();
        long agora = System.currentTimeMillis();
        List<Map<String, Object>> cartelas = new ArrayList<>();
        for (JsonElement e : c.store.list("Fidelidades")) {
            JsonObject modelo = e.getAsJsonObject();
            long fim;
            try {
                fim = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(modelo.get("DataExpiracao").getAsString()).getTime();
            } catch (ParseException ex) {
                throw new IllegalStateException("Data inválida no seed: " + modelo, ex);
            }
            if (fim < agora) continue;
            double[] saldo = saldo(c.store, user, modelo);
            double pontos = saldo[0];
            long validade = (long) saldo[1];
            int prazo = modelo.get("PrazoMinimoValidadeEmDias").getAsInt();
            int diasPontos = (int) Math.ceil((validade - agora) / (double) DIA), diasPrograma = (int) Math.ceil((fim - agora) / (double) DIA);
            boolean paraInativar = pontos > 0 && diasPontos <= prazo, paraExpirar = diasPrograma <= prazo;
            Map<String, Object> cartela = new LinkedHashMap<>();
            cartela.put("PontosUsuario", pontos);
            cartela.put("LimitePontos", modelo.get("LimitePontos").getAsDouble());
            cartela.put("TextoMotivacional", modelo.get("TextoMotivacional").getAsString());
            cartela.put("ValidadeEmDias", modelo.get("ValidadeEmDias").getAsInt());
            cartela.put("PrazoMinimoValidadeEmDias", prazo);
            cartela.put("DataExpiracao", modelo.get("DataExpiracao").getAsString());
            cartela.put("PremiosVitrine", modelo.get("Premios"));
            cartela.put("DiasParaExpiracao", paraInativar ? diasPontos : paraExpirar ? diasPrograma : 0);
            cartela.put("ParaInativar", paraInativar);
            cartela.put("ParaExpirar", paraExpirar);
            cartelas.add(cartela);
        }
        cartelas.sort((a, b) -> Double.compare((Double) b.get("PontosUsuario"), (Double) a.get("PontosUsuario")));
        Map<String, Object> reply = ok();
        reply.put("Cartelas", cartelas);
        return reply;
    }

    /** The id a prize goes by in menus and orders: its model's id and its place in that model's list. */
    static int premioId(int modeloId, int indice) {
        return modeloId * 100 + indice + 1;
    }

    /** The place in its model's list of the prize that premioId named. */
    static int premioIndice(int modeloId, int premioId) {
        return premioId - modeloId * 100 - 1;
    }

    /**
     * Adds to a restaurant's menu its loyalty model, the signed-in user's points in it (0 for a
     * guest) and a prize category: each prize's product at no charge, with its level (Nivel).
     */
    static void premios(Call c, JsonObject e, JsonObject menu) {
        for (JsonElement x : c.store.list("Fidelidades")) {
            JsonObject modelo = x.getAsJsonObject();
            if (modelo.get("EstabelecimentoId").getAsInt() != e.get("Id").getAsInt()) continue;
            JsonObject m = new JsonObject();
            for (String campo : new String[] {"FidelidadeModeloPontosId", "ValorMinimo", "Pontos", "ModeloPontos"}) m.add(campo, modelo.get(campo));
            JsonArray modelos = new JsonArray();
            modelos.add(m);
            menu.add("FidelidadeModelosPontos", modelos);
            Store.User user = c.userOrNull();
            menu.addProperty("PontosUsuario", user == null ? 0 : saldo(c.store, user, modelo)[0]);
            menu.add("DataExpiracao", modelo.get("DataExpiracao"));
            JsonArray produtos = new JsonArray();
            JsonArray premios = modelo.getAsJsonArray("Premios");
            for (int i = 0; i < premios.size(); i++) {
                JsonObject premio = premios.get(i).getAsJsonObject();
                for (JsonElement categoria : e.getAsJsonArray("Categorias")) {
                    for (JsonElement p : categoria.getAsJsonObject().getAsJsonArray("Produtos")) {
                        if (!str(p.getAsJsonObject(), "Nome").equals(str(premio, "Nome"))) continue;
                        JsonObject produto = p.getAsJsonObject().deepCopy();
                        produto.addProperty("Valor", 0.0);
                        produto.add("Nivel", premio.get("Nivel"));
                        produto.add("FidelidadeModeloPontosId", modelo.get("FidelidadeModeloPontosId"));
                        produto.addProperty("FidelidadeProdutoPremioId", premioId(modelo.get("FidelidadeModeloPontosId").getAsInt(), i));
                        produto.addProperty("ImagemPremio", c.link(str(e, "UrlLogo")));
                        produto.addProperty("Promocional", false);
                        produto.addProperty("PromocaoInativada", false);
                        produtos.add(produto);
                    }
                }
            }
            JsonObject categoria = new JsonObject();
            categoria.addProperty("Id", 0);
            categoria.addProperty("Nome", "Prêmios");
            categoria.addProperty("Premio", true);
            categoria.addProperty("Promocional", false);
            categoria.addProperty("Cupom", false);
            categoria.add("Produtos", produtos);
            menu.getAsJsonArray("Categorias").add(categoria);
        }
    }

    /** The user's points in a loyalty model and when they lapse (ms): {pontos, validade}. */
    static double[] saldo(Store store, Store.User user, JsonObject modelo) {
        double pontos = 0;
        long ultima = 0;
        for (Store.Order o : store.ordersOf(user)) {
            if (o.estabelecimentoId != modelo.get("EstabelecimentoId").getAsInt() || o.pagoEm == null
                    || o.status.equals(Store.CANCELADO)) continue;
            pontos += pontos(modelo, o.total) - o.pontosGastos;
            ultima = Math.max(ultima, o.pagoEm.getTime());
        }
        long validade = ultima + modelo.get("ValidadeEmDias").getAsLong() * DIA;
        return new double[] {validade < System.currentTimeMillis() ? 0 : pontos, validade};
    }

    /**
     * The points an order of this value earns in a loyalty model: ModeloPontos 2 (VALORMINIMO) gives
     * Pontos for each ValorMinimo spent; the others give Pontos for each order of at least ValorMinimo.
     */
    static double pontos(JsonObject modelo, double valor) {
        double minimo = modelo.get("ValorMinimo").getAsDouble(), pontos = modelo.get("Pontos").getAsDouble();
        if (modelo.get("ModeloPontos").getAsInt() == 2) return minimo > 0 ? Math.floor(valor / minimo) * pontos : 0;
        return valor >= minimo ? pontos : 0;
    }
}
