/*
 * Part of the stand-in server (see StubServer): /api/enderecosdelivery, the signed-in user's
 * delivery addresses (listar, cadastrar a list of them, Editar/{id}, deletar/{id}) and validar/{id}:
 * whether a restaurant delivers to an address (signed in or not).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EnderecosDelivery extends Group {

    @Override
    public Object handle(Call c) throws Call.Failure {
        int id = c.parts.size() > 1 && c.parts.get(1).matches("\\d+") ? Integer.parseInt(c.parts.get(1)) : 0;
        switch (c.method + " " + c.action()) {
            case "GET listar": {
                Map<String, Object> reply = ok();
                reply.put("Enderecos", c.user().enderecos);
                return reply;
            }
            case "POST cadastrar": {
                Store.User user = c.user();
                List<JsonObject> novos = new ArrayList<>();
                if (c.body.has("Enderecos")) for (JsonElement x : c.body.getAsJsonArray("Enderecos")) novos.add(x.getAsJsonObject().deepCopy());
                if (novos.isEmpty()) return fail("Informe o endereço.");
                for (JsonObject e : novos) if (!completo(e)) return fail("Informe rua, número e CEP do endereço.");
                List<Map<String, Object>> ids = new ArrayList<>();
                int escolhido = 0;
                for (JsonObject e : novos) {
                    e.addProperty("Id", (int) c.store.nextId());
                    if (e.has("Selecionado") && e.get("Selecionado").getAsBoolean()) {
                        for (JsonObject outro : user.enderecos) outro.addProperty("Selecionado", false);
                        escolhido = e.get("Id").getAsInt();
                    }
                    user.enderecos.add(e);
                    Map<String, Object> par = new LinkedHashMap<>();
                    par.put("Id", e.get("Id").getAsInt());
                    par.put("IdLocal", e.get("IdLocal"));
                    ids.add(par);
                }
                Map<String, Object> reply = ok();
                reply.put("EnderecoDeliveryId", escolhido != 0 ? escolhido : novos.get(novos.size() - 1).get("Id").getAsInt());
                reply.put("Enderecos", ids);
                return reply;
            }
            case "POST editar": {
                JsonObject e = endereco(c.user(), id);
                if (e == null) return fail("Endereço não encontrado.");
                if (!completo(c.body)) return fail("Informe rua, número e CEP do endereço.");
                for (Map.Entry<String, JsonElement> campo : c.body.entrySet()) if (!campo.getKey().equals("Id")) e.add(campo.getKey(), campo.getValue());
                return ok();
            }
            case "POST deletar": {
                Store.User user = c.user();
                return user.enderecos.remove(endereco(user, id)) ? ok() : fail("Endereço não encontrado.");
            }
            case "POST validar": {
                JsonObject e = c.store.estabelecimento(id);
                if (e == null) return fail("Estabelecimento não encontrado.");
                String salvo = c.query("enderecoDeliveryId");
                JsonObject endereco = salvo != null && c.userOrNull() != null ? endereco(c.userOrNull(), Integer.parseInt(salvo)) : null;
                double[] p = Estabelecimentos.ponto(c.store, c.text("Latitude"), c.text("Longitude"),
                        endereco != null ? str(endereco, "Cep") : c.query("cep"));
                Map<String, Object> reply = ok();
                reply.put("EnderecoValido", Estabelecimentos.taxa(e, p) != null);
                return reply;
            }
            default: return null;
        }
    }

    /** The user's address with this id, or null. */
    static JsonObject endereco(Store.User user, int id) {
        for (JsonObject e : user.enderecos) if (e.get("Id").getAsInt() == id) return e;
        return null;
    }

    /** One line for the receipt: "Rua, número - bairro". */
    static String texto(JsonObject e) {
        String bairro = str(e, "Bairro");
        return str(e, "Endereco") + ", " + str(e, "Numero") + (bairro == null || bairro.isEmpty() ? "" : " - " + bairro);
    }

    private static boolean completo(JsonObject e) {
        for (String campo : new String[] {"Endereco", "Numero", "Cep"}) {
            String v = str(e, campo);
            if (v == null || v.trim().isEmpty()) return false;
        }
        return true;
    }
}
