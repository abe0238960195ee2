/*
 * Part of the stand-in server (see StubServer): /api/Notificacoes, the seeded notifications that are
 * active, newest first, for a signed-in user.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Notificacoes extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (!c.is("GET", "listar")) return null;
        c.user();
        List<JsonObject> ativas = new ArrayList<>();
        for (JsonElement e : c.store.list("Notificacoes")) {
            if (e.getAsJsonObject().get("Ativo").getAsBoolean()) ativas.add(e.getAsJsonObject());
        }
        ativas.sort((a, b) -> b.get("Data").getAsString().compareTo(a.get("Data").getAsString()));
        List<Map<String, Object>> notificacoes = new ArrayList<>();
        for (JsonObject n : ativas) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Titulo", n.get("Titulo").getAsString());
            item.put("Descricao", n.get("Descricao").getAsString());
            try {
                item.put("DataCriacao", new SimpleDateFormat("dd/MM/yyyy").format(
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(n.get("Data").getAsString())));
            } catch (ParseException ex) {
                throw new IllegalStateException("Data inválida no seed: " + n, ex);
            }
            item.put("ImagemUrl", c.link(n.get("ImagemUrl").getAsString()));
            notificacoes.add(item);
        }
        Map<String, Object> reply = ok();
        reply.put("Notificacoes", notificacoes);
        return reply;
    }
}
