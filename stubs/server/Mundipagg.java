/*
 * Part of the stand-in server (see StubServer): stands in for api.mundipagg.com, /mundipagg/...:
 * bin/v1/{number} gives the brand of a card number (six digits at least) and
 * core/v1/customers/{id}/cards tokenises a card for that customer, with the access token of
 * Cartoes/ObterAccessToken as Bearer. A card failing the Luhn check, expired, or without holder or
 * a 3-4 digit CVV answers 422, as the gateway does.
 */
package server;

import com.google.gson.JsonObject;

import java.time.YearMonth;

final class Mundipagg extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (c.method.equals("GET") && c.parts.size() == 3 && c.parts.get(0).equals("bin")) {
            String marca = c.parts.get(2).length() >= 6 ? marca(c.parts.get(2)) : null;
            if (marca == null) throw new Call.Failure(404, "BIN não encontrado.");
            JsonObject reply = new JsonObject();
            reply.addProperty("brand", marca);
            reply.addProperty("brandName", marca);
            return reply;
        }
        if (!c.method.equals("POST") || c.parts.size() != 5 || !c.parts.get(2).equals("customers") || !c.parts.get(4).equals("cards")) return null;
        Store.User user = c.user();
        if (!c.parts.get(3).equals(Cartoes.cliente(user))) throw new Call.Failure(404, "Customer not found.");
        String numero = c.text("number") == null ? "" : c.text("number").replaceAll("\\D", "");
        int mes = c.integer("exp_month"), ano = c.integer("exp_year") < 100 ? 2000 + c.integer("exp_year") : c.integer("exp_year");
        if (!luhn(numero) || mes < 1 || mes > 12 || YearMonth.of(ano, mes).isBefore(YearMonth.now())
                || c.text("cvv") == null || !c.text("cvv").matches("\\d{3,4}") || c.text("holder_name") == null || c.text("holder_name").trim().isEmpty()) {
            throw new Call.Failure(422, "The request is invalid.");
        }
        JsonObject cartao = new JsonObject();
        cartao.addProperty("id", "card_" + c.store.nextId());
        cartao.addProperty("customer", Cartoes.cliente(user));
        cartao.addProperty("first_six_digits", numero.substring(0, 6));
        cartao.addProperty("last_four_digits", numero.substring(numero.length() - 4));
        cartao.addProperty("exp_month", mes);
        cartao.addProperty("exp_year", ano);
        cartao.addProperty("holder_name", c.text("holder_name").trim());
        cartao.addProperty("brand", c.text("brand") == null || c.text("brand").isEmpty() ? marca(numero) : c.text("brand"));
        c.store.cartoesMundipagg.put(cartao.get("id").getAsString(), cartao);
        return cartao;
    }

    /** The brand by the number's first digits, or null. */
    static String marca(String n) {
        if (n.matches("(4011|4312|4389|4514|4576|5041|5067|5090|6277|6362|6363|6504|6505|6516|6550).*")) return "Elo";
        if (n.matches("3[47].*")) return "Amex";
        if (n.matches("(30[0-5]|36).*")) return "Diners";
        if (n.matches("(38|606282).*")) return "Hipercard";
        if (n.startsWith("4")) return "Visa";
        if (n.matches("(5[1-5]|2[2-7]).*")) return "Mastercard";
        return null;
    }

    private static boolean luhn(String n) {
        if (n.length() < 13 || n.length() > 19) return false;
        int soma = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            soma += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return soma % 10 == 0;
    }
}
