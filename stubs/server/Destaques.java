/*
 * Part of the stand-in server (see StubServer): /api/Destaques, the seeded highlights that are
 * active, with their links made absolute.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Destaques extends Group {

    @Override
    public Object handle(Call c) {
        if (!c.is("GET", "listar")) return null;
        Map<String, Object> reply = ok();
        reply.put("Destaques", itens(c));
        return reply;
    }

    /** The active highlights, as the app reads them (also in the pickup list). */
    static List<Map<String, Object>> itens(Call c) {
        List<Map<String, Object>> destaques = new ArrayList<>();
        for (JsonElement e : c.store.list("Destaques")) {
            JsonObject d = e.getAsJsonObject();
            if (!d.get("Ativo").getAsBoolean()) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Imagem", c.link(d.get("Imagem").getAsString()));
            item.put("Descricao", d.get("Descricao").getAsString());
            item.put("Url", c.link(d.get("Url").getAsString()));
            item.put("DeepLinking", d.get("DeepLinking").getAsString());
            destaques.add(item);
        }
        return destaques;
    }
}
