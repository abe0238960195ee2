/*
 * Part of the stand-in server (see StubServer): /api/Cardapios/obtervitrine, the app's showcase
 * menu: the categories of the open restaurants, merged by name, with their products.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cardapios extends Group {

    @Override
    public Object handle(Call c) {
        if (!c.is("GET", "obtervitrine")) return null;
        Map<String, List<Map<String, Object>>> categorias = new LinkedHashMap<>();
        for (JsonElement x : c.store.list("Estabelecimentos")) {
            if (!x.getAsJsonObject().get("Aberto").getAsBoolean()) continue;
            for (JsonElement categoria : x.getAsJsonObject().getAsJsonArray("Categorias")) {
                List<Map<String, Object>> produtos = categorias.computeIfAbsent(categoria.getAsJsonObject().get("Nome").getAsString(), k -> new ArrayList<>());
                for (JsonElement p : categoria.getAsJsonObject().getAsJsonArray("Produtos")) {
                    JsonObject produto = p.getAsJsonObject();
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("Nome", str(produto, "Nome"));
                    item.put("Descricao", str(produto, "Descricao"));
                    item.put("ImagemUrl", c.link(str(produto, "Imagem")));
                    produtos.add(item);
                }
            }
        }
        List<Map<String, Object>> lista = new ArrayList<>();
        categorias.forEach((nome, produtos) -> {
            Map<String, Object> categoria = new LinkedHashMap<>();
            categoria.put("Nome", nome);
            categoria.put("Produtos", produtos);
            lista.add(categoria);
        });
        Map<String, Object> reply = ok();
        reply.put("Nome", str(c.store.config(), "NomeAplicativo"));
        reply.put("Categorias", lista);
        return reply;
    }
}
