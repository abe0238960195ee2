/*
 * Part of the stand-in server (see StubServer): /api/LocalEntrega, the spot inside the venue where
 * an order of modality 3 (ENTREGA) is taken: Get gives the restaurant's seeded fields with the
 * user's last answers, Post keeps the answers (each required field filled in).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class LocalEntrega extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        boolean obter = c.is("GET", "get");
        if (!obter && !c.is("POST", "post")) return null;
        Store.User user = c.user();
        int id = obter ? Integer.parseInt(c.query("estabelecimentoId")) : c.integer("EstabelecimentoId");
        JsonObject e = c.store.estabelecimento(id);
        JsonObject local = e == null ? null : e.getAsJsonObject("LocalEntrega");
        if (local == null) return fail("Este estabelecimento não entrega no local.");
        JsonArray campos = local.getAsJsonArray("Campos").deepCopy();
        JsonArray respostas = obter ? user.locaisEntrega.get(id) : c.body.getAsJsonArray("Campos");
        for (JsonElement x : campos) {
            JsonObject campo = x.getAsJsonObject();
            String valor = valor(respostas, campo.get("Id").getAsInt());
            if (!obter && campo.get("Obrigatorio").getAsBoolean() && valor.trim().isEmpty()) {
                return fail("Preencha o campo " + campo.get("Campo").getAsString() + ".");
            }
            if (!valor.isEmpty()) campo.addProperty("Valor", valor);
        }
        if (!obter) {
            user.locaisEntrega.put(id, campos);
            return ok();
        }
        JsonObject reply = local.deepCopy();
        reply.add("Campos", campos);
        reply.addProperty("Sucesso", true);
        return reply;
    }

    /** The user's spot at the restaurant as one line ("Mesa: 12, Referência: janela"), or null. */
    static String texto(Store.User user, int estabelecimentoId) {
        JsonArray campos = user.locaisEntrega.get(estabelecimentoId);
        if (campos == null) return null;
        StringBuilder texto = new StringBuilder();
        for (JsonElement x : campos) {
            JsonObject campo = x.getAsJsonObject();
            if (!campo.has("Valor")) continue;
            texto.append(texto.length() > 0 ? ", " : "").append(campo.get("Campo").getAsString()).append(": ").append(campo.get("Valor").getAsString());
        }
        return texto.toString();
    }

    private static String valor(JsonArray respostas, int id) {
        if (respostas != null) {
            for (JsonElement x : respostas) {
                JsonObject r = x.getAsJsonObject();
                if (r.has("Id") && r.get("Id").getAsInt() == id && r.has("Valor") && !r.get("Valor").isJsonNull()) return r.get("Valor").getAsString();
            }
        }
        return "";
    }
}
