/*
 * Part of the stand-in server (see StubServer): stands in for the payer's bank. GET /pix/{comandaId}
 * (the QRCodeUrl of Pedidos/ObterDadosPix) pays that order's pending PIX charge; the app never calls
 * it, so only a test's own call (or a person running the server) pays.
 */
package server;

final class PixPagador extends Group {

    @Override
    public Object handle(Call c) {
        if (!c.method.equals("GET") || c.parts.size() != 1 || !c.parts.get(0).matches("\\d+")) return null;
        Store.Order o = c.store.orders.get(Long.parseLong(c.parts.get(0)));
        if (o == null || o.tipoPagamento != 19) return null;
        if (o.statusPagamento != 2) return fail("Esta cobrança não está pendente.");
        Pedidos.aprovar(o);
        return ok();
    }
}
