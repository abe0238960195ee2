/*
 * Part of the stand-in server (see StubServer): /api/PoliticasAcesso, the seeded policies the
 * signed-in user has not answered yet. Aceitar and Recusar carry {"id": <TipoId>} (the app sends
 * the policy type) and both count as an answer.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PoliticasAcesso extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (c.is("GET", "obterpendentes")) {
            Store.User user = c.user();
            List<Map<String, Object>> pendentes = new ArrayList<>();
            for (JsonElement e : c.store.list("Politicas")) {
                JsonObject p = e.getAsJsonObject();
                int tipo = p.get("TipoId").getAsInt();
                if (user.politicas.containsKey(tipo)) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("Id", p.get("Id").getAsInt());
                item.put("TipoId", tipo);
                pendentes.add(item);
            }
            Map<String, Object> reply = ok();
            reply.put("Politicas", pendentes);
            return reply;
        }
        boolean aceitar = c.is("POST", "aceitar");
        if (!aceitar && !c.is("POST", "recusar")) return null;
        Store.User user = c.user();
        int tipo = c.integer("id");
        for (JsonElement e : c.store.list("Politicas")) {
            if (e.getAsJsonObject().get("TipoId").getAsInt() == tipo) {
                user.politicas.put(tipo, aceitar);
                return ok();
            }
        }
        return fail("Política não encontrada.");
    }
}
