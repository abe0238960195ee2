/*
 * Part of the stand-in server (see StubServer): /api/ProdutosPromocionais, the seeded promotions
 * that are active. Listar marks those the signed-in user selected (Clicado); Selecionar selects one;
 * ListarEstabelecimentos gives the restaurants of one promotion (?promocaoid) or of all, by city.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProdutosPromocionais extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        if (c.is("GET", "listar")) {
            Store.User user = c.userOrNull();
            List<Map<String, Object>> promocoes = new ArrayList<>();
            for (JsonObject p : ativas(c, 0)) {
                Map<String, Object> item = new LinkedHashMap<>();
                int id = p.get("Id").getAsInt();
                item.put("Id", id);
                item.put("Codigo", p.get("Codigo").getAsString());
                item.put("Titulo", p.get("Titulo").getAsString());
                item.put("Descricao", p.get("Descricao").getAsString());
                item.put("Valor", p.get("Valor").getAsDouble());
                item.put("Clicado", user != null && user.promocoes.contains(id));
                item.put("Imagem", c.link(p.get("Imagem").getAsString()));
                promocoes.add(item);
            }
            Map<String, Object> reply = ok();
            reply.put("Promocoes", promocoes);
            return reply;
        }
        if (c.is("POST", "selecionar")) {
            Store.User user = c.user();
            int id = c.integer("PromocaoId");
            if (id <= 0 || ativas(c, id).isEmpty()) return fail("Promoção não encontrada.");
            return user.promocoes.add(id) ? ok() : fail("Você já resgatou esta promoção.");
        }
        if (!c.is("GET", "listarestabelecimentos")) return null;
        String filtro = c.query("promocaoid");
        int id = filtro == null ? 0 : Integer.parseInt(filtro);
        List<JsonObject> promocoes = ativas(c, id);
        if (id > 0 && promocoes.isEmpty()) return fail("Promoção não encontrada.");
        Map<String, List<Map<String, Object>>> porCidade = new LinkedHashMap<>();
        for (JsonElement e : c.store.list("Estabelecimentos")) {
            JsonObject estabelecimento = e.getAsJsonObject();
            int estabelecimentoId = estabelecimento.get("Id").getAsInt();
            boolean participa = false;
            for (JsonObject p : promocoes) {
                for (JsonElement x : p.getAsJsonArray("Estabelecimentos")) participa |= x.getAsInt() == estabelecimentoId;
            }
            if (!participa) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Id", estabelecimentoId);
            item.put("Nome", estabelecimento.get("Nome").getAsString());
            porCidade.computeIfAbsent(cidade(c, estabelecimento.get("CidadeId").getAsInt()), k -> new ArrayList<>()).add(item);
        }
        List<Map<String, Object>> itens = new ArrayList<>();
        porCidade.forEach((local, estabelecimentos) -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Local", local);
            item.put("Estabelecimentos", estabelecimentos);
            itens.add(item);
        });
        Map<String, Object> reply = ok();
        reply.put("Itens", itens);
        return reply;
    }

    /** The active promotions, or only the one with id when id > 0. */
    private static List<JsonObject> ativas(Call c, int id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : c.store.list("Promocoes")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("Ativo").getAsBoolean() && (id <= 0 || p.get("Id").getAsInt() == id)) list.add(p);
        }
        return list;
    }

    private static String cidade(Call c, int id) {
        for (JsonElement e : c.store.list("Cidades")) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject().get("Nome").getAsString();
        }
        return "";
    }
}
