/*
 * Part of the stand-in server (see StubServer): /api/RegistroAcesso, the record of each visit to a
 * listing (signed in or not).
 */
package server;

import com.google.gson.JsonObject;

import java.util.Date;

final class RegistroAcesso extends Group {

    @Override
    public Object handle(Call c) {
        if (!c.is("POST", "adicionar")) return null;
        String tipo = c.text("TipoListagem");
        if (tipo == null || tipo.isEmpty()) return fail("Informe o tipo de listagem.");
        JsonObject acesso = c.body.deepCopy();
        Store.User user = c.userOrNull();
        if (user != null) acesso.addProperty("UsuarioId", user.id);
        acesso.addProperty("Data", new Date().getTime());
        c.store.acessos.add(acesso);
        return ok();
    }
}
