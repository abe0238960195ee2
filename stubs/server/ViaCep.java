/*
 * Part of the stand-in server (see StubServer): stands in for viacep.com.br, /viacep/ws/{cep}/json.
 * It answers the seeded CEPs ("Ceps", which also give their coordinates); an unknown CEP answers
 * {"erro": true} and one that is not eight digits 400, as ViaCEP does.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class ViaCep extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (!c.method.equals("GET") || c.parts.size() != 3 || !c.parts.get(0).equals("ws") || !c.parts.get(2).equals("json")) {
            return null;
        }
        if (!c.parts.get(1).replace("-", "").matches("\\d{8}")) throw new Call.Failure(400, "CEP inválido.");
        JsonObject cep = cep(c.store, c.parts.get(1));
        if (cep != null) return cep;
        Map<String, Object> erro = new LinkedHashMap<>();
        erro.put("erro", true);
        return erro;
    }

    /** The seeded CEP with these digits, or null. */
    static JsonObject cep(Store store, String cep) {
        String digitos = cep == null ? "" : cep.replaceAll("\\D", "");
        // Only CEPs seeded in the store's "Ceps" list are found, unlike ViaCEP, which answers any
        // CEP it has on record.
        for (JsonElement e : store.list("Ceps")) {
            if (e.getAsJsonObject().get("cep").getAsString().replace("-", "").equals(digitos)) return e.getAsJsonObject();
        }
        return null;
    }
}
