/*
 * Part of the stand-in server (see StubServer): /api/Erro, the errors the app reports (card
 * gateway, delivery fee, kilo comanda), kept with the user and the time.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Date;

final class Erro extends Group {

    @Override
    public Object handle(Call c) {
        if (!c.is("POST", "post")) return null;
        if (c.text("Dados") == null) return fail("Informe o erro.");
        JsonObject erro = c.body.deepCopy();
        Store.User user = c.userOrNull();
        if (user != null) erro.addProperty("UsuarioId", user.id);
        erro.addProperty("Data", new Date().getTime());
        c.store.erros.add(erro);
        return ok();
    }
}
