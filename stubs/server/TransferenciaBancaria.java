/*
 * Part of the stand-in server (see StubServer): /api/TransferenciaBancaria, the receipt of a bank
 * transfer. Post/{id} (multipart) keeps the file for the signed-in user's order with that
 * ComandaId (the app's only caller passes the order's ComandaBalcaoId).
 */
package server;

final class TransferenciaBancaria extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (!c.is("POST", "post")) return null;
        Store.User user = c.user();
        Store.Order order = c.store.orders.get(Long.parseLong(c.parts.get(1)));
        if (order == null || order.userId != user.id) return fail("Pedido não encontrado.");
        byte[] file = c.file();
        if (file == null || file.length == 0) return fail("Envie a foto do comprovante.");
        c.store.comprovantes.put(order.comandaId, file);
        return ok();
    }
}
