/*
 * Part of the stand-in server (see StubServer): /api/FaleConosco, the signed-in user's messages to
 * the business, kept in memory.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Date;

final class FaleConosco extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (!c.is("POST", "enviar")) return null;
        Store.User user = c.user();
        String mensagem = c.text("Mensagem");
        if (mensagem == null || mensagem.trim().isEmpty()) return fail("Escreva sua mensagem.");
        JsonObject contato = new JsonObject();
        contato.addProperty("UsuarioId", user.id);
        contato.addProperty("Mensagem", mensagem);
        contato.addProperty("Data", new Date().getTime());
        c.store.contatos.add(contato);
        return ok();
    }
}
