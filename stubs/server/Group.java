/*
 * Part of the stand-in server (see StubServer): the handler of one path group
 * (e.g. /api/Pedidos/...). handle returns the reply (a Map or JSON tree, a String for
 * text/plain, or the bytes of a file), or null for an action the group does not serve (404).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Group {

    public abstract Object handle(Call call) throws Call.Failure;

    /** A backend reply with Sucesso true; the handler adds its fields. */
    static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Sucesso", true);
        return reply;
    }

    /** A backend reply with Sucesso false and the message the app shows. */
    static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Sucesso", false);
        reply.put("Mensagem", message);
        return reply;
    }

    /** A field of a JSON object (seed or request) as text, or null when absent or JSON null. */
    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A numeric field of a JSON object, 0 when absent or JSON null. */
    static double num(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }
}
