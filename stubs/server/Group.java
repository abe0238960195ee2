/*
 * Part of the stand-in server (see StubServer): the handler of one path group
 * (e.g. /api/Pedidos/...). handle returns the reply (a Map or JSON tree, or a String for
 * text/plain), or null for an action the group does not serve (404).
 */
package server;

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
}
