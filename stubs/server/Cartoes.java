/*
 * Part of the stand-in server (see StubServer): /api/Cartoes, the signed-in user's cards and the
 * ways to pay at a restaurant (Listar/{estabelecimentoId}, 0 = all cards): saved cards, PIX, pay on
 * delivery (seeded "PagamentosNaEntrega") and the wallet, each as the restaurant's
 * "FormasPagamento" allows; the accepted brands, the Mundipagg access token (a session token of the
 * user, which the Mundipagg stand-in takes as its Bearer), a card number's brand (VerificarBandeira),
 * registering a card tokenised there, and removing one.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Cartoes extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        switch (c.method + " " + c.action()) {
            case "GET listar": return listar(c);
            case "GET listarporaplicativo": {
                Map<String, Object> reply = ok();
                reply.put("Bandeiras", Estabelecimentos.bandeiras(c));
                reply.put("UsuarioIdMundiPagg", cliente(c.user()));
                return reply;
            }
            case "POST obteraccesstoken": {
                Store.User user = c.user();
                Map<String, Object> reply = ok();
                reply.put("AccessToken", c.store.newSession(user));
                reply.put("UsuarioIdMundiPagg", cliente(user));
                return reply;
            }
            case "POST cadastrar": {
                Store.User user = c.user();
                JsonObject token = c.store.cartoesMundipagg.get(c.text("CartaoIdMundiPagg"));
                if (token == null || !token.get("customer").getAsString().equals(cliente(user))) return fail("Cartão não encontrado na operadora.");
                int bandeira = c.integer("Bandeira");
                int tipo = c.integer("TipoCartao") == 1 ? 2 : bandeira == 28 ? 4 : bandeira == 29 ? 13 : bandeira == 30 ? 14 : 5;
                return salvar(c, user, tipo, token.get("brand").getAsString(), bandeira, token.get("last_four_digits").getAsString(),
                        YearMonth.of(token.get("exp_year").getAsInt(), token.get("exp_month").getAsInt()).toString());
            }
            case "POST verificarbandeira": {
                String numero = c.text("Numero") == null ? "" : c.text("Numero").replaceAll("\\D", "");
                String marca = numero.matches("(603342|602651).*") ? "Ticket Restaurante" : numero.matches("(637036|627416).*") ? "Vr"
                        : numero.startsWith("5067") ? "Alelo" : Mundipagg.marca(numero);
                if (marca == null) return fail("Bandeira não aceita.");
                Map<String, Object> reply = ok();
                reply.put("Bandeira", Map.of("Amex", "AmericanExpress", "Diners", "DinersClub", "Mastercard", "MasterCard").getOrDefault(marca, marca));
                reply.put("Url", c.link("/img/bandeira-" + marca.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "") + ".png"));
                return reply;
            }
            case "POST excluir": {
                Store.User user = c.user();
                return user.cartoes.remove(cartao(user, c.integer("CartaoId"))) ? ok() : fail("Cartão não encontrado.");
            }
            default: return null;
        }
    }

    private Object listar(Call c) throws Call.Failure {
        Store.User user = c.user();
        JsonObject e = c.store.estabelecimento(Integer.parseInt(c.parts.get(1)));
        if (e == null && !c.parts.get(1).equals("0")) return fail("Estabelecimento não encontrado.");
        Map<String, List<JsonObject>> grupos = new LinkedHashMap<>();
        for (JsonObject cartao : user.cartoes) {
            if (aceita(e, cartao.get("TipoPagamento").getAsInt())) grupos.computeIfAbsent(cartao.get("Tipo").getAsString(), k -> new ArrayList<>()).add(cartao);
        }
        JsonObject pix = c.store.config().getAsJsonObject("Pix");
        if (e != null && aceita(e, 19)) grupos.put("PIX", List.of(forma(c, 0, 19, "Pix", "Pix", str(pix, "Imagem"))));
        List<JsonObject> naEntrega = new ArrayList<>();
        if (e != null && ("true".equals(c.query("delivery")) || "true".equals(c.query("retiradaEmLoja")))) {
            for (JsonElement x : c.store.config().getAsJsonArray("PagamentosNaEntrega")) {
                JsonObject p = x.getAsJsonObject();
                int tipo = p.get("TipoPagamento").getAsInt();
                String nome = p.get("Bandeira").getAsString();
                if (aceita(e, tipo)) naEntrega.add(grupo(p.get("Tipo").getAsString(), forma(c, tipo, tipo, nome, nome, p.get("Imagem").getAsString())));
            }
        }
        List<JsonObject> cartoes = new ArrayList<>();
        grupos.forEach((tipo, lista) -> cartoes.add(grupo(tipo, lista.toArray(new JsonObject[0]))));
        double saldo = CarteiraCreditos.saldo(c.store, user);
        Map<String, Object> reply = ok();
        reply.put("CartoesUsuario", cartoes);
        reply.put("PagamentosNaEntrega", naEntrega);
        if (saldo > 0 && aceita(e, 21)) {
            JsonObject carteira = forma(c, (int) user.id, 21, "Carteira", "Saldo da carteira", "/img/carteira.png");
            carteira.addProperty("ValorDesconto", saldo);
            carteira.addProperty("UsoSaldoTaxaEntrega", true);
            reply.put("Carteiras", List.of(grupo("Carteira", carteira)));
        }
        reply.put("UsuarioIdMundiPagg", cliente(user));
        return reply;
    }

    /** Saves a card (Ticket/Cadastrar as well): refused when the same one is saved already. */
    static Object salvar(Call c, Store.User user, int tipo, String bandeira, int bandeiraId, String ultimos, String vencimento) {
        for (JsonObject cartao : user.cartoes) {
            if (cartao.get("TipoPagamento").getAsInt() == tipo && cartao.get("Dados").getAsString().endsWith(ultimos)
                    && cartao.get("Bandeira").getAsString().equals(bandeira)) {
                return fail("Este cartão já está cadastrado.");
            }
        }
        JsonObject cartao = forma(c, (int) c.store.nextId(), tipo, bandeira, "**** " + ultimos,
                "/img/bandeira-" + bandeira.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "") + ".png");
        cartao.addProperty("BandeiraId", bandeiraId);
        cartao.addProperty("ValorMaximo", c.store.config().get("ValorMaximoCartao").getAsInt());
        cartao.addProperty("Tipo", tipo == 2 ? "Crédito" : "Vale-refeição");
        cartao.addProperty("Vencimento", vencimento);
        user.cartoes.add(cartao);
        return ok();
    }

    /** Why the gateway refuses the card, or null: expired, or a voucher the app asks the CVV of without a 3-4 digit one. */
    static String recusa(JsonObject cartao, String cvv) {
        String vencimento = str(cartao, "Vencimento");
        if (vencimento != null && YearMonth.parse(vencimento).isBefore(YearMonth.now())) return "Cartão vencido.";
        if (List.of(3, 4, 5, 14).contains(cartao.get("TipoPagamento").getAsInt()) && (cvv == null || !cvv.matches("\\d{3,4}"))) {
            return "Código de segurança inválido.";
        }
        return null;
    }

    static JsonObject cartao(Store.User user, int id) {
        for (JsonObject cartao : user.cartoes) if (cartao.get("CartaoId").getAsInt() == id) return cartao;
        return null;
    }

    /** The user's customer id at Mundipagg. */
    static String cliente(Store.User user) {
        return "cus_" + user.id;
    }

    private static boolean aceita(JsonObject e, int tipo) {
        return e == null || e.getAsJsonArray("FormasPagamento").contains(new JsonPrimitive(tipo));
    }

    private static JsonObject forma(Call c, int id, int tipo, String bandeira, String dados, String imagem) {
        JsonObject f = new JsonObject();
        f.addProperty("CartaoId", id);
        f.addProperty("TipoPagamento", tipo);
        f.addProperty("Bandeira", bandeira);
        f.addProperty("BandeiraId", 0);
        f.addProperty("Dados", dados);
        f.addProperty("Imagem", c.link(imagem));
        f.addProperty("Ativo", true);
        f.addProperty("PedirCvv", false);
        return f;
    }

    private static JsonObject grupo(String tipo, JsonObject... cartoes) {
        JsonObject g = new JsonObject();
        g.addProperty("Tipo", tipo);
        JsonArray lista = new JsonArray();
        for (JsonObject cartao : cartoes) lista.add(cartao);
        g.add("Cartoes", lista);
        return g;
    }
}
