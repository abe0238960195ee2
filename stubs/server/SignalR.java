/*
 * Part of the stand-in server (see StubServer): /signalr, stands in for the functions host of the
 * kilo screen (HomeKiloPresenter). api/negotiate/{hub} hands the caller (x-ms-client-principal-id)
 * the hub's URL and an access token (SignalRHub); api/consultar looks the comanda up in the seed's
 * "Comandas" (by Codigo and EstabelecimentoId) and pushes its details to the asker (Remetente) as
 * "detalhescomanda". A comanda the restaurant does not know gets no answer, as from a restaurant
 * system that does not find it.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class SignalR extends Group {

    private final SignalRHub hub;

    SignalR(SignalRHub hub) {
        this.hub = hub;
    }

    @Override
    public Object handle(Call c) {
        if (!c.method.equals("POST") || c.parts.size() < 2 || !c.parts.get(0).equalsIgnoreCase("api")) return null;
        String usuario = c.header("x-ms-client-principal-id");
        if (c.parts.size() == 3 && c.parts.get(1).equalsIgnoreCase("negotiate") && usuario != null) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("url", hub.url(c.parts.get(2)));
            reply.put("accessToken", hub.token(usuario));
            return reply;
        }
        if (c.parts.size() != 2 || !c.parts.get(1).equalsIgnoreCase("consultar")) return null;
        JsonObject pedido = c.body.has("Solicitacao") ? c.body.getAsJsonObject("Solicitacao") : null;
        JsonObject comanda = comanda(c.store, str(pedido, "Codigo"), (int) num(pedido, "EstabelecimentoId"));
        if (comanda != null && c.text("Remetente") != null) {
            JsonObject detalhes = new JsonObject();
            detalhes.addProperty("Remetente", c.text("Remetente"));
            detalhes.add("Solicitacao", pedido);
            for (String campo : new String[] {"Produtos", "StatusFicha", "ValorTotal", "CardapioAdHoc"}) detalhes.add(campo, comanda.get(campo));
            hub.enviar(c.text("Remetente"), "detalhescomanda", detalhes);
        }
        return ok();
    }

    /** The seeded comanda with this code at this restaurant, or null. */
    static JsonObject comanda(Store store, String codigo, int estabelecimentoId) {
        for (JsonElement e : store.list("Comandas")) {
            JsonObject comanda = e.getAsJsonObject();
            if (comanda.get("Codigo").getAsString().equals(codigo) && comanda.get("EstabelecimentoId").getAsInt() == estabelecimentoId) return comanda;
        }
        return null;
    }

    /** The comanda's line with this product code, or null. */
    static JsonObject produto(JsonObject comanda, String codigo) {
        for (JsonElement p : comanda.getAsJsonArray("Produtos")) {
            if (p.getAsJsonObject().get("Codigo").getAsString().equals(codigo)) return p.getAsJsonObject();
        }
        return null;
    }
}
