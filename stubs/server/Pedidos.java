/*
 * Part of the stand-in server (see StubServer): /api/Pedidos, the signed-in user's orders.
 */
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Pedidos extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (c.is("GET", "listaremandamento")) return emAndamento(c);
        return null;
    }

    /** Orders not yet delivered or cancelled, newest first; RefazerChamada asks the app to poll again. */
    private Object emAndamento(Call c) throws Call.Failure {
        Store.User user = c.user();
        List<Map<String, Object>> pedidos = new ArrayList<>();
        for (Store.Order o : c.store.ordersOf(user)) {
            if (o.status.equals(Store.ENTREGUE) || o.status.equals(Store.CANCELADO)) continue;
            JsonObject estabelecimento = c.store.estabelecimento(o.estabelecimentoId);
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("Logo", c.link(estabelecimento.get("UrlLogo").getAsString()));
            p.put("NumeroChamada", o.numeroChamada);
            p.put("ComandaId", o.comandaId);
            p.put("ModalidadeRetiradaId", o.modalidadeRetirada);
            p.put("TipoPagamento", o.tipoPagamento);
            p.put("PedidoPronto", o.status.equals(Store.PRONTO));
            p.put("TempoLimite", c.store.config().get("TempoLimitePix").getAsInt());
            p.put("DataCriacaoComanda", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o.criado));
            p.put("Comprovante", o.pago);
            pedidos.add(0, p);
        }
        Map<String, Object> reply = ok();
        reply.put("RefazerChamada", !pedidos.isEmpty());
        reply.put("Pedidos", pedidos);
        return reply;
    }
}
