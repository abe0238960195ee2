/*
 * Part of the stand-in server (see StubServer): /api/AvisoAntifraude, the anti-fraud notice of an
 * order that the analysis sent to review (see Pedidos): available until the user confirms it with
 * the notice's Id and its order's ComandaId.
 */
package server;

import java.util.Map;

final class AvisoAntifraude extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (c.is("GET", "verificardisponibilidade")) {
            Store.Order o = Pedidos.pedido(c, c.user(), Long.parseLong(c.query("comandaId")));
            Map<String, Object> reply = ok();
            reply.put("Id", o.avisoId);
            reply.put("Disponivel", o.aviso);
            return reply;
        }
        if (!c.is("POST", "confirmar")) return null;
        Store.Order o = Pedidos.pedido(c, c.user(), c.integer("ComandaId"));
        if (!o.aviso || c.integer("Id") != o.avisoId) return fail("Aviso não encontrado.");
        o.aviso = false;
        return ok();
    }
}
