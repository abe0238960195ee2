/*
 * Part of the stand-in server (see StubServer): /api/Avatar, the users' photos. Post/{usuarioId}
 * (multipart, the signed-in user's own id) keeps the file and answers, as FotoId, the URL of
 * Get/{usuarioId}, which serves the file back.
 */
package server;

import java.util.Map;

final class Avatar extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (c.is("GET", "get")) {
            Store.User user = c.store.users.get(Long.parseLong(c.parts.get(1)));
            if (user == null || user.avatar == null) throw new Call.Failure(404, "Usuário sem foto.");
            return user.avatar;
        }
        if (!c.is("POST", "post")) return null;
        Store.User user = c.user();
        if (Long.parseLong(c.parts.get(1)) != user.id) return fail("Usuário inválido.");
        byte[] file = c.file();
        if (file == null || file.length == 0) return fail("Envie a foto.");
        user.avatar = file;
        user.fotoId = c.link("api/Avatar/Get/" + user.id);
        Map<String, Object> reply = ok();
        reply.put("FotoId", user.fotoId);
        return reply;
    }
}
