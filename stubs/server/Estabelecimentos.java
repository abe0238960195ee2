/*
 * Part of the stand-in server (see StubServer): /api/Estabelecimentos, the seeded restaurants: the
 * pickup list (by city, text and modality, a page at a time, those at one address grouped), the
 * delivery list (those whose delivery areas cover the address), one restaurant with its menu, the
 * delivery fee for an address, a menu search, the showcase, the map search and the check-in code.
 * An address's point is its coordinates, else those of its CEP in the seed; the delivery fee is that
 * of the smallest seeded area (RaioKm from the restaurant) that covers it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Estabelecimentos extends Group {

    private static final int PAGINA = 10;
    private static final String[] DIAS = {"seg", "ter", "qua", "qui", "sex", "sab", "dom"};

    @Override
    public Object handle(Call c) throws Call.Failure {
        String id = c.parts.size() > 1 ? c.parts.get(1) : "";
        JsonObject e = id.matches("\\d+") ? c.store.estabelecimento(Integer.parseInt(id)) : null;
        switch (c.method + " " + c.action()) {
            case "POST listar": return listar(c);
            case "POST listardelivery": return listarDelivery(c);
            case "POST buscamapa": return buscaMapa(c);
            case "GET obtervitrine": return vitrine(c);
            case "GET obter":
            case "GET obterdadosestabelecimento": {
                if (e == null) return fail("Estabelecimento não encontrado.");
                JsonObject reply = lugar(c, e, ponto(c), true);
                if (c.is("GET", "obter")) Cartelas.premios(c, e, reply);
                reply.addProperty("Sucesso", true);
                return reply;
            }
            case "GET obtertaxaentrega": {
                if (e == null) return fail("Estabelecimento não encontrado.");
                double[] p = ponto(c);
                if (taxa(e, p) == null) return fail("Este endereço está fora da área de entrega do restaurante.");
                Map<String, Object> reply = ok();
                reply.put("ModalidadesRetirada", lugar(c, e, p, false).get("ModalidadesRetirada"));
                return reply;
            }
            case "GET obtercardapioporcategoria": {
                if (e == null) return fail("Estabelecimento não encontrado.");
                String categoria = c.query("categoriaId");
                for (JsonElement x : e.getAsJsonArray("Categorias")) {
                    if (!x.getAsJsonObject().get("Id").getAsString().equals(categoria)) continue;
                    Map<String, Object> reply = ok();
                    reply.put("Categoria", filtrar(x.getAsJsonObject(), "true".equals(c.query("delivery")), ""));
                    return reply;
                }
                return fail("Categoria não encontrada.");
            }
            case "GET obtercardapio": {
                if (e == null) return fail("Estabelecimento não encontrado.");
                String texto = c.query("produto") == null ? "" : c.query("produto").toLowerCase(Locale.ROOT);
                JsonArray categorias = new JsonArray();
                for (JsonElement x : e.getAsJsonArray("Categorias")) {
                    JsonObject categoria = filtrar(x.getAsJsonObject(), "true".equals(c.query("delivery")), texto);
                    if (categoria.getAsJsonArray("Produtos").size() > 0) categorias.add(categoria);
                }
                Map<String, Object> reply = ok();
                reply.put("Categorias", categorias);
                return reply;
            }
            default: return null;
        }
    }

    /** Pickup list: the city asked for (else that of the nearest restaurant, else the first). */
    private Object listar(Call c) {
        JsonObject loc = c.body.has("Localizacao") && c.body.get("Localizacao").isJsonObject() ? c.body.getAsJsonObject("Localizacao") : null;
        double[] p = loc == null ? null : ponto(c.store, str(loc, "Latitude"), str(loc, "Longitude"), null);
        int cidade = c.integer("CidadeId"), modalidade = c.integer("ModalidadeRetiradaId");
        List<JsonObject> todos = porDistancia(c.store, p);
        if (cidade == 0) {
            cidade = p != null ? todos.get(0).get("CidadeId").getAsInt() : c.store.list("Cidades").get(0).getAsJsonObject().get("Id").getAsInt();
        }
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject e : todos) {
            boolean serve = modalidade == 0 || (modalidade == 5 ? "4".equals(str(e, "TipoCardapio")) : modalidade(e, modalidade) != null);
            if (e.get("CidadeId").getAsInt() == cidade && serve && contem(e, c.text("Texto"))) lista.add(e);
        }
        List<JsonObject> pagina = pagina(lista, c.integer("TotalRegistros"));
        Map<String, List<JsonObject>> lugares = new LinkedHashMap<>();
        for (JsonObject e : pagina) {
            lugares.computeIfAbsent(e.getAsJsonObject("Localizacao").get("Endereco").getAsString(), k -> new ArrayList<>()).add(lugar(c, e, p, false));
        }
        List<Map<String, Object>> itens = new ArrayList<>();
        for (List<JsonObject> grupo : lugares.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            JsonObject primeiro = grupo.get(0);
            item.put("Nome", grupo.size() > 1 ? primeiro.getAsJsonObject("Localizacao").get("Endereco").getAsString() : primeiro.get("Nome").getAsString());
            item.put("HasCluster", grupo.size() > 1);
            item.put("Localizacao", grupo.get(0).get("Localizacao"));
            item.put("Restaurantes", grupo);
            itens.add(item);
        }
        Map<String, Object> clusters = new LinkedHashMap<>();
        clusters.put("Titulo", "Restaurantes");
        clusters.put("Itens", itens);
        clusters.put("Total", pagina.size());
        clusters.put("Ultimo", c.integer("TotalRegistros") + pagina.size());
        Map<String, Object> destaques = new LinkedHashMap<>();
        destaques.put("Titulo", "Destaques");
        destaques.put("Itens", Destaques.itens(c));
        JsonArray cidades = new JsonArray();
        for (JsonElement x : c.store.list("Cidades")) {
            if (x.getAsJsonObject().get("Id").getAsInt() == cidade) cidades.add(x);
        }
        for (JsonElement x : c.store.list("Cidades")) if (!cidades.contains(x)) cidades.add(x);
        Store.User user = c.userOrNull();
        Map<String, Object> reply = ok();
        reply.put("Cidades", cidades);
        reply.put("Destaques", destaques);
        reply.put("Clusters", clusters);
        reply.put("BoasVindas", user != null && c.store.ordersOf(user).isEmpty());
        return reply;
    }

    /** Delivery list: the open or closed restaurants whose areas cover the address, nearest first. */
    private Object listarDelivery(Call c) {
        JsonObject loc = c.body.has("Localizacao") && c.body.get("Localizacao").isJsonObject() ? c.body.getAsJsonObject("Localizacao") : new JsonObject();
        double[] p = ponto(c.store, str(loc, "Latitude"), str(loc, "Longitude"), c.text("Cep"));
        if (p == null) return fail("Não encontramos o endereço informado.");
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject e : porDistancia(c.store, p)) {
            if (taxa(e, p) != null && contem(e, c.text("Texto"))) lista.add(lugar(c, e, p, false));
        }
        List<JsonObject> pagina = pagina(lista, c.integer("TotalRegistros"));
        Map<String, Object> reply = ok();
        reply.put("Restaurantes", pagina);
        reply.put("Total", pagina.size());
        reply.put("Ultimo", c.integer("TotalRegistros") + pagina.size());
        return reply;
    }

    /** Map search: the restaurants inside the region shown. */
    private Object buscaMapa(Call c) {
        JsonObject r = c.body.getAsJsonObject("Regiao");
        List<JsonObject> restaurantes = new ArrayList<>();
        for (JsonObject e : porDistancia(c.store, null)) {
            double[] x = local(e);
            if (x[0] < num(r, "LatitudeMin") || x[0] > num(r, "LatitudeMax") || x[1] < num(r, "LongitudeMin") || x[1] > num(r, "LongitudeMax")) continue;
            JsonObject lugar = lugar(c, e, null, false);
            lugar.addProperty("Delivery", modalidade(e, 4) != null);
            lugar.addProperty("RetirarLoja", modalidade(e, 1) != null || modalidade(e, 2) != null);
            boolean promocao = false;
            for (JsonElement cupom : c.store.list("Cupons")) {
                promocao |= !Cupons.expirado(cupom.getAsJsonObject()) && cupom.getAsJsonObject().getAsJsonArray("Estabelecimentos").contains(e.get("Id"));
            }
            lugar.addProperty("PossuiPromocao", promocao);
            restaurantes.add(lugar);
        }
        Map<String, Object> reply = ok();
        reply.put("Restaurantes", restaurantes);
        return reply;
    }

    /** Showcase: the open restaurants. */
    private Object vitrine(Call c) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (JsonObject e : porDistancia(c.store, null)) {
            if (!e.get("Aberto").getAsBoolean()) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("NomeEstabelecimento", str(e, "Nome"));
            item.put("EstabelecimentoId", e.get("Id").getAsInt());
            item.put("NomeAplicativo", str(c.store.config(), "NomeAplicativo"));
            item.put("ModalidadesRetirada", lugar(c, e, null, false).get("ModalidadesRetirada"));
            item.put("TipoLayoutCardapio", str(e, "TipoLayoutCardapio"));
            lista.add(item);
        }
        Map<String, Object> reply = ok();
        reply.put("Estabelecimentos", lista);
        return reply;
    }

    /**
     * A restaurant as the app reads it: the seed's fields, its status, images, call numbers,
     * weekly hours as text, the distance to p and, for delivery, the fee for p (a point outside
     * its areas leaves the delivery modality out; no point keeps its seeded value); with cardapio,
     * its menu.
     */
    static JsonObject lugar(Call c, JsonObject e, double[] p, boolean cardapio) {
        JsonObject r = e.deepCopy();
        for (String campo : new String[] {"AreasEntrega", "FormasPagamento", "LocalEntrega", "CidadeId"}) r.remove(campo);
        r.add("EstabelecimentoId", e.get("Id"));
        if (!cardapio) r.remove("Categorias");
        else for (JsonElement x : r.getAsJsonArray("Categorias")) marcas(x.getAsJsonObject());
        boolean aberto = e.get("Aberto").getAsBoolean();
        r.addProperty("StatusEstabelecimento", e.has("Manutencao") && e.get("Manutencao").getAsBoolean() ? "3" : aberto ? "1" : "2");
        r.addProperty("UrlLogo", c.link(str(e, "UrlLogo")));
        r.addProperty("UrlImagem", c.link(str(e, "UrlImagem")));
        JsonObject imagem = new JsonObject();
        imagem.addProperty("Empresa", c.link(str(e, "UrlImagem")));
        imagem.addProperty("Logo", c.link(str(e, "UrlLogo")));
        r.add("Imagem", imagem);
        JsonObject contato = e.getAsJsonObject("Contato");
        r.addProperty("Telefone", str(contato, "DDD") + str(contato, "Telefone").replace("-", ""));
        r.addProperty("NumeroWhatsapp", str(contato, "NumeroWhatsapp"));
        JsonObject loc = r.getAsJsonObject("Localizacao");
        double raio = 0;
        for (JsonElement a : e.getAsJsonArray("AreasEntrega")) raio = Math.max(raio, num(a.getAsJsonObject(), "RaioKm"));
        loc.addProperty("Raio", raio);
        if (p != null) loc.addProperty("Distancia", Math.round(km(local(e), p) * 10) / 10.0);
        Double taxa = taxa(e, p);
        JsonArray modalidades = new JsonArray();
        for (JsonElement m : r.getAsJsonArray("ModalidadesRetirada")) {
            if (taxa != null && m.getAsJsonObject().get("ModalidadeRetirada").getAsInt() == 4) m.getAsJsonObject().addProperty("Valor", taxa);
            if (p == null || taxa != null || m.getAsJsonObject().get("ModalidadeRetirada").getAsInt() != 4) modalidades.add(m);
        }
        r.add("ModalidadesRetirada", modalidades);
        r.addProperty("PossuiEntregaGratis", e.has("ValorMinimoPedidoFreteGratis"));
        r.getAsJsonObject("HorarioFuncionamento").addProperty("Aberto", aberto);
        JsonArray textos = new JsonArray();
        for (JsonElement d : e.getAsJsonObject("HorarioFuncionamento").getAsJsonArray("DiasSemana")) {
            JsonObject dia = d.getAsJsonObject(), texto = new JsonObject();
            String hora = str(dia, "HoraAbertura").substring(0, 5) + " às " + str(dia, "HoraFechamento").substring(0, 5);
            texto.addProperty("Dia", DIAS[dia.get("Dia").getAsInt()]);
            texto.addProperty("Hora", hora);
            texto.addProperty("Horario", DIAS[dia.get("Dia").getAsInt()] + " " + hora);
            texto.addProperty("Hoje", dia.get("Dia").getAsInt() == LocalDate.now().getDayOfWeek().getValue() - 1);
            textos.add(texto);
        }
        r.add("HorarioFuncionamentoTexto", textos);
        r.add("ListaBandeiras", bandeiras(c));
        return r;
    }

    /** The images of the card brands the app accepts (seed "Bandeiras"). */
    static JsonArray bandeiras(Call c) {
        JsonArray bandeiras = new JsonArray();
        for (JsonElement b : c.store.config().getAsJsonArray("Bandeiras")) bandeiras.add(c.link(b.getAsString()));
        return bandeiras;
    }

    /** A copy of the category with the products sold for delivery (when asked) whose name or description holds texto. */
    private static JsonObject filtrar(JsonObject categoria, boolean delivery, String texto) {
        JsonObject copia = categoria.deepCopy();
        JsonArray produtos = new JsonArray();
        for (JsonElement x : categoria.getAsJsonArray("Produtos")) {
            JsonObject produto = x.getAsJsonObject();
            if ((!delivery || produto.get("Delivery").getAsBoolean())
                    && (str(produto, "Nome") + " " + str(produto, "Descricao")).toLowerCase(Locale.ROOT).contains(texto)) {
                produtos.add(produto);
            }
        }
        copia.add("Produtos", produtos);
        marcas(copia);
        return copia;
    }

    /** The menu's flags that the seed leaves out: a plain category (no promotion, coupon or prize) of plain products. */
    private static void marcas(JsonObject categoria) {
        for (String marca : new String[] {"Promocional", "Cupom", "Premio"}) if (!categoria.has(marca)) categoria.addProperty(marca, false);
        for (JsonElement x : categoria.getAsJsonArray("Produtos")) {
            for (String marca : new String[] {"Promocional", "PromocaoInativada"}) if (!x.getAsJsonObject().has(marca)) x.getAsJsonObject().addProperty(marca, false);
        }
    }

    private static boolean contem(JsonObject e, String texto) {
        return texto == null || (str(e, "Nome") + " " + str(e, "Categoria")).toLowerCase(Locale.ROOT).contains(texto.toLowerCase(Locale.ROOT));
    }

    private static <T> List<T> pagina(List<T> lista, int desde) {
        return new ArrayList<>(lista.subList(Math.min(desde, lista.size()), Math.min(desde + PAGINA, lista.size())));
    }

    /** The seeded restaurants, nearest to p first (seed order without p). */
    private static List<JsonObject> porDistancia(Store store, double[] p) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : store.list("Estabelecimentos")) lista.add(e.getAsJsonObject());
        if (p != null) lista.sort(Comparator.comparingDouble(e -> km(local(e), p)));
        return lista;
    }

    /** The restaurant's seeded modality, or null when it does not offer it. */
    static JsonObject modalidade(JsonObject e, int modalidade) {
        for (JsonElement m : e.getAsJsonArray("ModalidadesRetirada")) {
            if (m.getAsJsonObject().get("ModalidadeRetirada").getAsInt() == modalidade) return m.getAsJsonObject();
        }
        return null;
    }

    /** The delivery fee from e to p: that of the smallest area covering p, or null. */
    static Double taxa(JsonObject e, double[] p) {
        if (p == null || modalidade(e, 4) == null) return null;
        double d = km(local(e), p), raio = Double.MAX_VALUE;
        Double taxa = null;
        for (JsonElement x : e.getAsJsonArray("AreasEntrega")) {
            JsonObject a = x.getAsJsonObject();
            if (d <= num(a, "RaioKm") && num(a, "RaioKm") < raio) {
                raio = num(a, "RaioKm");
                taxa = num(a, "Taxa");
            }
        }
        return taxa;
    }

    /** The point of the request's address: the user's saved one (enderecoDeliveryId), else its coordinates or CEP. */
    static double[] ponto(Call c) {
        String id = c.query("enderecoDeliveryId");
        if (id != null && !id.equals("0") && c.userOrNull() != null) {
            JsonObject endereco = EnderecosDelivery.endereco(c.userOrNull(), Integer.parseInt(id));
            return endereco == null ? null : ponto(c.store, str(endereco, "Latitude"), str(endereco, "Longitude"), str(endereco, "Cep"));
        }
        return ponto(c.store, c.query("latitude"), c.query("longitude"), c.query("cep"));
    }

    /** Coordinates given as text (blank or 0,0: none), else those of the seeded CEP, else null. */
    static double[] ponto(Store store, String lat, String lng, String cep) {
        try {
            double a = Double.parseDouble(lat), b = Double.parseDouble(lng);
            if (a != 0 || b != 0) return new double[] {a, b};
        } catch (RuntimeException semCoordenadas) {
            // falls back to the CEP
        }
        JsonObject x = ViaCep.cep(store, cep);
        return x == null ? null : new double[] {num(x, "Latitude"), num(x, "Longitude")};
    }

    static double[] local(JsonObject e) {
        JsonObject loc = e.getAsJsonObject("Localizacao");
        return new double[] {num(loc, "Latitude"), num(loc, "Longitude")};
    }

    /** Great-circle distance in km. */
    static double km(double[] a, double[] b) {
        double r = Math.PI / 180, dLat = (b[0] - a[0]) * r, dLng = (b[1] - a[1]) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a[0] * r) * Math.cos(b[0] * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }
}
