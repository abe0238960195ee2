/*
 * Part of the stand-in server (see StubServer): /api/Produtos, a scanned QR or bar code: the
 * restaurant's product whose seeded "Codigo" it is (404 for an unknown code).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Produtos extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (!c.is("POST", "post")) return null;
        JsonObject e = c.store.estabelecimento(c.integer("EstabelecimentoId"));
        String codigo = c.text("Result") == null ? "" : c.text("Result").trim();
        for (JsonElement categoria : e == null ? new JsonArray() : e.getAsJsonArray("Categorias")) {
            for (JsonElement p : categoria.getAsJsonObject().getAsJsonArray("Produtos")) {
                JsonObject produto = p.getAsJsonObject();
                if (!codigo.equals(str(produto, "Codigo"))) continue;
                JsonObject reply = produto.deepCopy();
                reply.addProperty("Sucesso", true);
                return reply;
            }
        }
        throw new Call.Failure(404, "Código inválido.");
    }
}
