/*
 * Part of the stand-in server (see StubServer): /api/Usuarios, registration and sign-in (e-mail and
 * password, or a Google or Facebook account id, taken as given: the sign-in services are not
 * rebuilt), the signed-in user's data and the mandatory-update check.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;

final class Usuarios extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        switch (c.method + " " + c.action()) {
            case "GET consultaratualizacaoobrigatoria": {
                JsonObject atualizacao = c.store.config().getAsJsonObject("AtualizacaoObrigatoria");
                Map<String, Object> reply = ok();
                reply.put("PossuiAtualizacao", atualizacao.get("Ativa").getAsBoolean());
                reply.put("Versao", atualizacao.get("Versao").getAsString());
                return reply;
            }
            case "POST cadastrar": return cadastrar(c, 1, c.text("SobreNome"));
            case "POST cadastrarviafacebook": return cadastrar(c, 2, c.text("Sobrenome"));
            case "POST cadastrarviagoogle": return cadastrar(c, 3, c.text("Sobrenome"));
            case "POST logar": {
                String email = c.text("Email");
                Store.User user = c.store.findUser(u -> email != null && email.equalsIgnoreCase(u.email)
                        && u.senha != null && u.senha.equals(c.text("Senha")));
                return user == null ? fail("E-mail ou senha inválidos.") : sessao(c, user);
            }
            case "POST logarviafacebook": return logarSocial(c, c.text("FacebookUsuarioId"), 2);
            case "POST logarviagoogle": return logarSocial(c, c.text("GoogleUsuarioId"), 3);
            case "GET obter": {
                Store.User user = c.user();
                Map<String, Object> reply = ok();
                reply.put("Nome", user.nome);
                reply.put("Sobrenome", user.sobrenome);
                reply.put("Cpf", user.cpf);
                reply.put("Telefone", user.telefone);
                reply.put("DataNascimento", user.dataNascimento);
                reply.put("Email", user.email);
                reply.put("TipoLogin", user.tipoLogin);
                return reply;
            }
            default: return null;
        }
    }

    /** Registers a user (tipoLogin 1 e-mail, 2 Facebook, 3 Google) and opens a session. */
    private Object cadastrar(Call c, int tipoLogin, String sobrenome) {
        String nome = c.text("Nome"), email = c.text("Email");
        String socialId = tipoLogin == 2 ? c.text("FacebookUsuarioId") : tipoLogin == 3 ? c.text("GoogleUsuarioId") : null;
        if (empty(nome) || empty(email) || !email.contains("@")) return fail("Informe nome e e-mail válidos.");
        if (tipoLogin == 1 && empty(c.text("Senha"))) return fail("Informe a senha.");
        if (tipoLogin == 1 && !empty(c.text("ConfirmaSenha")) && !c.text("Senha").equals(c.text("ConfirmaSenha"))) {
            return fail("A confirmação não confere com a senha.");
        }
        if (tipoLogin != 1 && empty(socialId)) return fail("Conta não informada.");
        if (c.store.findUser(u -> email.equalsIgnoreCase(u.email)) != null) return fail("E-mail já cadastrado.");
        Store.User user = c.store.newUser();
        user.tipoLogin = tipoLogin;
        user.nome = nome;
        user.sobrenome = sobrenome;
        user.email = email;
        user.senha = tipoLogin == 1 ? c.text("Senha") : null;
        user.cpf = c.text("Cpf");
        user.dataNascimento = c.text("DataNascimento");
        user.telefone = c.text("telefone");
        user.fotoId = c.text("FotoId");
        if (tipoLogin == 2) user.facebookId = socialId;
        if (tipoLogin == 3) user.googleId = socialId;
        return sessao(c, user);
    }

    /** A known account signs in; an unknown one answers Cadastrar = true (the app then registers it). */
    private Object logarSocial(Call c, String id, int tipoLogin) {
        if (empty(id)) return fail("Conta não informada.");
        Store.User user = c.store.findUser(u -> Objects.equals(id, tipoLogin == 2 ? u.facebookId : u.googleId));
        if (user != null) return sessao(c, user);
        Map<String, Object> reply = ok();
        reply.put("Cadastrar", true);
        return reply;
    }

    /** The registration reply with a new session token. */
    private Map<String, Object> sessao(Call c, Store.User user) {
        boolean atualizacao = c.store.config().getAsJsonObject("AtualizacaoObrigatoria").get("Ativa").getAsBoolean();
        Map<String, Object> reply = ok();
        reply.put("AuthenticationToken", c.store.newSession(user));
        reply.put("UsuarioId", user.id);
        reply.put("AtualizacaoObrigatoria", atualizacao);
        reply.put("TemAtualizacao", atualizacao);
        reply.put("NomeUsuario", user.nome);
        reply.put("StatusCadastro", user.statusCadastro);
        reply.put("Cpf", user.cpf);
        reply.put("Sobrenome", user.sobrenome);
        reply.put("DataNascimento", user.dataNascimento);
        reply.put("Cadastrar", false);
        reply.put("Email", user.email);
        reply.put("Nome", user.nome);
        reply.put("AtualizarDados", empty(user.cpf) || empty(user.dataNascimento));
        reply.put("Telefone", user.telefone);
        return reply;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
