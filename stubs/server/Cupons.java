/*
 * Part of the stand-in server (see StubServer): /api/cupons, the seeded coupons the signed-in user
 * registers by name (cadastrar) and then lists, gets, checks the products they exclude, or has the
 * newest one usable at a restaurant offered (Listarultimo). A coupon is used once per user: an
 * order that is not cancelled uses it up.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Cupons extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        switch (c.method + " " + c.action()) {
            case "GET listar": {
                Store.User user = c.user();
                List<JsonObject> cupons = new ArrayList<>();
                for (int id : user.cupons.keySet()) if (!usado(c.store, user, id)) cupons.add(0, json(c, user, id));
                Map<String, Object> reply = ok();
                reply.put("Cupons", cupons);
                return reply;
            }
            case "POST cadastrar": {
                Store.User user = c.user();
                String nome = c.text("Nome") == null ? "" : c.text("Nome").trim();
                for (JsonElement x : c.store.list("Cupons")) {
                    JsonObject cupom = x.getAsJsonObject();
                    if (!cupom.get("Nome").getAsString().equalsIgnoreCase(nome)) continue;
                    int id = cupom.get("CupomId").getAsInt();
                    if (expirado(cupom)) return fail("Este cupom expirou.");
                    if (usado(c.store, user, id)) return fail("Você já usou este cupom.");
                    user.cupons.putIfAbsent(id, new Date());
                    Map<String, Object> reply = ok();
                    reply.put("CupomId", id);
                    return reply;
                }
                return fail("Cupom inválido.");
            }
            case "GET obter": {
                Store.User user = c.user();
                int id = Integer.parseInt(c.parts.get(1));
                if (!user.cupons.containsKey(id)) return fail("Cupom não encontrado.");
                Map<String, Object> reply = ok();
                reply.put("Cupom", json(c, user, id));
                return reply;
            }
            case "GET obterprodutosproibidos": {
                JsonObject cupom = seed(c.store, Integer.parseInt(c.query("cupomId")));
                if (cupom == null) return fail("Cupom não encontrado.");
                Map<String, Object> reply = ok();
                reply.put("Produtos", cupom.get("ProdutosProibidos"));
                reply.put("Categorias", cupom.get("CategoriasProibidas"));
                return reply;
            }
            case "GET listarultimo": {
                Store.User user = c.user();
                JsonObject e = c.store.estabelecimento(Integer.parseInt(c.query("estabelecimentoid")));
                List<Integer> ids = new ArrayList<>(user.cupons.keySet());
                Collections.reverse(ids);
                Map<String, Object> reply = ok();
                for (int id : ids) {
                    JsonObject cupom = seed(c.store, id);
                    if (e != null && !expirado(cupom) && !usado(c.store, user, id) && vale(cupom, e.get("Id").getAsInt())) {
                        reply.put("UltimoCupom", json(c, user, id));
                        break;
                    }
                }
                return reply;
            }
            default: return null;
        }
    }

    /** The registered coupon as the app reads it: Expirado holds the expiry date once past. */
    static JsonObject json(Call c, Store.User user, int id) {
        JsonObject cupom = seed(c.store, id).deepCopy();
        for (String campo : new String[] {"Estabelecimentos", "ProdutosProibidos", "CategoriasProibidas", "ValorMinimoPedido"}) cupom.remove(campo);
        if (expirado(cupom)) cupom.addProperty("Expirado", cupom.get("DataExpiracao").getAsString());
        cupom.addProperty("DataAdicionado", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(user.cupons.get(id)));
        return cupom;
    }

    static JsonObject seed(Store store, int id) {
        for (JsonElement x : store.list("Cupons")) if (x.getAsJsonObject().get("CupomId").getAsInt() == id) return x.getAsJsonObject();
        return null;
    }

    static boolean expirado(JsonObject cupom) {
        return LocalDateTime.parse(cupom.get("DataExpiracao").getAsString()).isBefore(LocalDateTime.now());
    }

    /** Valid at the restaurant: its list is empty (all) or names it. */
    static boolean vale(JsonObject cupom, int estabelecimentoId) {
        return cupom.getAsJsonArray("Estabelecimentos").size() == 0
                || cupom.getAsJsonArray("Estabelecimentos").contains(new JsonPrimitive(estabelecimentoId));
    }

    static boolean usado(Store store, Store.User user, int id) {
        for (Store.Order o : store.ordersOf(user)) if (o.cupomId == id && !o.status.equals(Store.CANCELADO)) return true;
        return false;
    }

    /**
     * The coupon's discounts {on the products, on the delivery fee}: a fixed amount (TipoValorCupom 1,
     * capped by a positive ValorMaximo) or a percentage (2, capped by ValorMaximo), never above the
     * products; the fee part likewise from the *CupomModalidadeRetirada fields, never above the fee.
     */
    static double[] desconto(JsonObject cupom, double produtos, double taxa) {
        double valor = num(cupom, "Valor"), maximo = num(cupom, "ValorMaximo");
        double d = cupom.get("TipoValorCupom").getAsInt() == 1 ? (maximo > 0 ? Math.min(valor, maximo) : valor) : Math.min(valor / 100 * produtos, maximo);
        double t = 0;
        int tipoTaxa = (int) num(cupom, "TipoValorCupomModalidadeRetirada");
        if (taxa > 0 && tipoTaxa > 0 && num(cupom, "ValorMinimoCupomModalidadeRetirada") < taxa) {
            t = num(cupom, "ValorCupomModalidadeRetirada");
            if (tipoTaxa == 2) t = t * taxa / 100;
            if (cupom.has("ValorMaximoCupomModalidadeRetirada")) t = Math.min(t, num(cupom, "ValorMaximoCupomModalidadeRetirada"));
        }
        return new double[] {Math.min(d, produtos), Math.min(t, taxa)};
    }
}
