/*
 * Part of the stand-in server (see StubServer): /api/Banners, the first active seeded banner whose
 * restaurant is open (a banner of no restaurant, EstabelecimentoId 0, always qualifies).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Banners extends Group {

    @Override
    public Object handle(Call c) {
        if (!c.is("GET", "obter")) return null;
        for (JsonElement e : c.store.list("Banners")) {
            JsonObject b = e.getAsJsonObject();
            int estabelecimentoId = b.get("EstabelecimentoId").getAsInt();
            JsonObject estabelecimento = c.store.estabelecimento(estabelecimentoId);
            if (!b.get("Ativo").getAsBoolean()
                    || (estabelecimentoId != 0 && (estabelecimento == null || !estabelecimento.get("Aberto").getAsBoolean()))) {
                continue;
            }
            Map<String, Object> reply = ok();
            reply.put("Url", c.link(b.get("Url").getAsString()));
            reply.put("ImagemUrl", c.link(b.get("ImagemUrl").getAsString()));
            reply.put("TipoAcaoId", b.get("TipoAcaoId").getAsInt());
            reply.put("TipoAcaoMobileId", b.get("TipoAcaoMobileId").getAsInt());
            reply.put("EstabelecimentoId", estabelecimentoId);
            reply.put("TipoCardapioId", b.get("TipoCardapioId").getAsInt());
            return reply;
        }
        return fail("Nenhum banner disponível.");
    }
}
