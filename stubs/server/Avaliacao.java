/*
 * Part of the stand-in server (see StubServer): /api/Avaliacao, ratings of the signed-in user's
 * delivered orders. Listar gives those not rated or declined yet, newest first.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Avaliacao extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (c.is("GET", "listar")) {
            Store.User user = c.user();
            List<Map<String, Object>> avaliacoes = new ArrayList<>();
            for (Store.Order o : c.store.ordersOf(user)) {
                if (!o.status.equals(Store.ENTREGUE) || o.nota != null || o.avaliacaoRecusada) continue;
                JsonObject e = c.store.estabelecimento(o.estabelecimentoId);
                Map<String, Object> lugar = new LinkedHashMap<>();
                lugar.put("Nome", e.get("Nome").getAsString());
                lugar.put("Id", o.estabelecimentoId);
                lugar.put("UrlLogo", c.link(e.get("UrlLogo").getAsString()));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("ComandaId", o.comandaId);
                item.put("Estabelecimento", lugar);
                avaliacoes.add(0, item);
            }
            Map<String, Object> reply = ok();
            reply.put("Avaliacoes", avaliacoes);
            return reply;
        }
        boolean avaliar = c.is("POST", "avaliar");
        if (!avaliar && !c.is("POST", "recusar")) return null;
        Store.User user = c.user();
        Store.Order order = c.store.orders.get((long) c.integer("ComandaId"));
        if (order == null || order.userId != user.id || !order.status.equals(Store.ENTREGUE)) {
            return fail("Pedido não encontrado.");
        }
        if (order.nota != null || order.avaliacaoRecusada) return fail("Este pedido já foi avaliado.");
        if (!avaliar) {
            order.avaliacaoRecusada = true;
            return ok();
        }
        int nota = c.integer("Nota");
        if (nota < 1 || nota > 5) return fail("A nota deve ser de 1 a 5.");
        order.nota = nota;
        order.comentario = c.text("Comentario");
        return ok();
    }
}
