/*
 * Part of the stand-in server (see StubServer): /api/Usuarios, registration and sign-in (e-mail and
 * password, or a Google or Facebook account id, taken as given: the sign-in services are not
 * rebuilt), the signed-in user's data and the mandatory-update check, and the account's updates.
 * Phone verification: each request draws a random 6-digit code, kept on the user, which the SMS,
 * WhatsApp message or call would carry (StubServer.codigoVerificacao reads it); confirming it sets
 * the phone and StatusCadastro 1 (verified).
 */
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

final class Usuarios extends Group {

    private static final Random RANDOM = new SecureRandom();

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
            case "POST recuperarsenha": {
                String email = c.text("Email");
                Store.User user = c.store.findUser(u -> email != null && email.equalsIgnoreCase(u.email));
                if (user == null) return fail("E-mail não cadastrado.");
                return user.senha == null ? fail("Esta conta entra pelo Google ou Facebook.") : ok();
            }
            case "POST onesignalplayer": {
                Store.User user = c.user();
                if (empty(c.text("PlayerId"))) return fail("Informe o PlayerId.");
                user.playerId = c.text("PlayerId");
                return ok();
            }
            case "POST atualizarcpfdata": {
                Store.User user = c.user();
                String cpf = c.text("Cpf");
                if (cpf == null || !cpf.matches("\\d{11}")) return fail("CPF inválido.");
                if (empty(c.text("DataNascimento"))) return fail("Informe a data de nascimento.");
                user.cpf = cpf;
                user.dataNascimento = c.text("DataNascimento");
                return ok();
            }
            case "POST confirmarcadastro": {
                // The phone was verified by the sign-in service (not rebuilt); the app names the user.
                Store.User user = c.user();
                String telefone = telefone(c.text("Telefone"));
                if (c.body.has("UsuarioId") && c.body.get("UsuarioId").getAsLong() != user.id) return fail("Usuário inválido.");
                if (telefone == null) return fail("Informe um telefone válido.");
                user.telefone = telefone;
                user.statusCadastro = 1;
                return ok();
            }
            case "POST confirmartelefone":
            case "POST confirmartelefoneporwhatsapp": {
                Store.User user = c.user();
                String telefone = telefone(c.text("Telefone"));
                if (telefone == null) return fail("Informe um telefone válido.");
                user.telefoneVerificacao = telefone;
                user.codigoVerificacao = String.format("%06d", RANDOM.nextInt(1000000));
                return ok();
            }
            case "POST confirmartelefoneporvoz":
                return c.user().codigoVerificacao == null ? fail("Peça o código por SMS antes.") : ok();
            case "POST confirmarcodigoverificacao": {
                Store.User user = c.user();
                if (user.codigoVerificacao == null || !user.codigoVerificacao.equals(c.text("Codigo"))) {
                    return fail("Código inválido.");
                }
                user.telefone = user.telefoneVerificacao;
                user.statusCadastro = 1;
                user.codigoVerificacao = null;
                return ok();
            }
            case "POST atualizarperfil": return atualizarPerfil(c);
            default: return null;
        }
    }

    /** Name and e-mail with the phone (AtualizarUsuarioRequest), or with a new password (SenhaAtual, Senha). */
    private Object atualizarPerfil(Call c) throws Call.Failure {
        Store.User user = c.user();
        String nome = c.text("Nome"), email = c.text("Email"), senha = c.text("Senha");
        if (empty(nome) || empty(email) || !email.contains("@")) return fail("Informe nome e e-mail válidos.");
        if (c.store.findUser(u -> u != user && email.equalsIgnoreCase(u.email)) != null) return fail("E-mail já cadastrado.");
        if (senha != null) {
            if (user.senha == null || !user.senha.equals(c.text("SenhaAtual"))) return fail("Senha atual incorreta.");
            if (senha.isEmpty()) return fail("Informe a nova senha.");
            user.senha = senha;
        }
        user.nome = nome;
        user.sobrenome = c.text("Sobrenome");
        user.email = email;
        if (c.text("Telefone") != null) user.telefone = c.text("Telefone");
        if (!empty(c.text("DataNascimento"))) user.dataNascimento = c.text("DataNascimento");
        return ok();
    }

    /** A phone as "+" and digits (the app may send spaces and dashes), or null unless it has 10 to 15 digits. */
    private static String telefone(String s) {
        String digits = s == null ? "" : s.replaceAll("\\D", "");
        return digits.length() < 10 || digits.length() > 15 ? null : (s.trim().startsWith("+") ? "+" : "") + digits;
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
