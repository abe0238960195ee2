/*
 * Part of the stand-in server (see StubServer): /api/aplicativos, the app configuration.
 */
package server;

import java.util.Map;

final class Aplicativos extends Group {

    @Override
    public Object handle(Call c) {
        if (!c.is("GET", "obterconfiguracao")) return null;
        Map<String, Object> reply = ok();
        reply.put("ValidarTelefone", c.store.config().get("ValidarTelefone"));
        return reply;
    }
}
