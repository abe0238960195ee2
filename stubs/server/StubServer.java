/*
 * Stand-in for the app's backend (ApiClient.BASE_URL) and for the outside hosts it calls: one
 * small HTTP server on loopback. State lives in memory (Store), seeded from stubs/server/seed.json.
 * Paths: /api/<Group>/<Action>... for the backend, one Group per first path segment (case does not
 * matter, as on the real host); the prefixes in settings() for the outside hosts (/ipify, ...).
 * An unknown path answers 404 and a protected path without a valid "Authorization: Bearer" token
 * answers 401, both with the backend's {"Sucesso":false,"Mensagem":...} body; Volley hands either
 * to the ErrorListener. Run alone: main (see README); in a test: start(0), then pointSettings().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Store store;
    private final Map<String, Group> routes = new HashMap<>();
    private final SignalRHub hub = new SignalRHub();

    public StubServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        route("api/aplicativos", new Aplicativos());
        route("api/usuarios", new Usuarios());
        route("api/registroacesso", new RegistroAcesso());
        route("api/destaques", new Destaques());
        route("api/banners", new Banners());
        route("api/pedidos", new Pedidos());
        route("api/politicasacesso", new PoliticasAcesso());
        route("api/avaliacao", new Avaliacao());
        route("api/enderecosdelivery", new EnderecosDelivery());
        route("api/estabelecimentos", new Estabelecimentos());
        route("api/cardapios", new Cardapios());
        route("api/agendamentos", new Agendamentos());
        route("api/localentrega", new LocalEntrega());
        route("api/cupons", new Cupons());
        route("api/cartoes", new Cartoes());
        route("api/carteiracreditos", new CarteiraCreditos());
        route("api/ticket", new Pagamentos(true));
        for (String gateway : new String[] {"alelo", "alpe", "vcheckout", "pix"}) route("api/" + gateway, new Pagamentos(false));
        route("api/produtos", new Produtos());
        route("api/avisoantifraude", new AvisoAntifraude());
        route("api/erro", new Erro());
        route("viacep", new ViaCep());
        route("mundipagg", new Mundipagg());
        route("pix", new PixPagador());
        route("api/avatar", new Avatar());
        route("api/notificacoes", new Notificacoes());
        route("api/faleconosco", new FaleConosco());
        route("api/cartelas", new Cartelas());
        route("api/produtospromocionais", new ProdutosPromocionais());
        route("api/transferenciabancaria", new TransferenciaBancaria());
        route("ipify", new Ipify());
        route("torromex", new Torromex());
        route("signalr", new SignalR(hub));
    }

    /** Adds the handler of a path group ("api/<group>" for the backend, or an outside host's prefix). */
    public void route(String prefix, Group group) {
        routes.put(prefix.toLowerCase(Locale.ROOT), group);
    }

    /** Starts a server on port (0: a free one) seeded from the seed file. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, Store.load());
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The app's host settings (see README) and where each points on this server. */
    public Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("voceqpad.api.url", url() + "api/");
        settings.put("voceqpad.viacep.url", url() + "viacep/ws/%s/json");
        settings.put("voceqpad.mundipagg.url", url() + "mundipagg/core/v1/");
        settings.put("voceqpad.mundipagg.bin.url", url() + "mundipagg/bin/v1/");
        settings.put("voceqpad.alpe.url", url() + "alpe/wallet-api/v1/");
        settings.put("voceqpad.ipify.url", url() + "ipify");
        settings.put("voceqpad.signalr.url", url() + "signalr/api/");
        settings.put("voceqpad.orders.url", url() + "orders/api/");
        settings.put("voceqpad.torromex.url", url() + "torromex/v1/");
        return settings;
    }

    /** Points the app's host settings at this server (for a run in this JVM, e.g. a test). */
    public void pointSettings() {
        settings().forEach(System::setProperty);
    }

    public void stop() {
        http.stop(0);
        hub.stop();
    }

    /** The phone verification code that the SMS, WhatsApp message or call would carry to the user, or null. */
    public String codigoVerificacao(long usuarioId) {
        synchronized (store) {
            Store.User user = store.users.get(usuarioId);
            return user == null ? null : user.codigoVerificacao;
        }
    }

    /** The OneSignal player id the user's device last sent (Usuarios/OneSignalPlayer), or null. */
    public String playerId(long usuarioId) {
        synchronized (store) {
            Store.User user = store.users.get(usuarioId);
            return user == null ? null : user.playerId;
        }
    }

    /** The partner_user_id that the torromex SDK sent for its device (installId null: one that sent none). */
    public String torromexPartnerUserId(String installId) {
        synchronized (store) {
            JsonObject device = store.torromexDevices.get(installId == null ? "" : installId);
            return device == null || !device.has("partner_user_id") ? null : device.get("partner_user_id").getAsString();
        }
    }

    /** Time passes on the server: the orders placed so far are segundos older (a PIX charge expires, an order gets ready). */
    public void adiantar(long segundos) {
        synchronized (store) {
            for (Store.Order o : store.orders.values()) {
                o.criado = new java.util.Date(o.criado.getTime() - segundos * 1000);
                if (o.pagoEm != null) o.pagoEm = new java.util.Date(o.pagoEm.getTime() - segundos * 1000);
            }
        }
    }

    /** The errors that the app reported (Erro/Post): their Dados, oldest first. */
    public List<String> erros() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (JsonObject e : store.erros) out.add(e.get("Dados").getAsString());
            return out;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            reply = dispatch(exchange);
            if (reply == null) throw new Call.Failure(404, "Nenhum recurso corresponde a " + exchange.getRequestURI());
        } catch (Call.Failure f) {
            status = f.status;
            reply = Group.fail(f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = Group.fail("Requisição inválida: " + e);
        }
        boolean text = reply instanceof String, file = reply instanceof byte[];
        byte[] bytes = file ? (byte[]) reply : (text ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        String type = file ? URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes)) : null;
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : file ? "application/octet-stream"
                : (text ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException, Call.Failure {
        List<String> parts = new ArrayList<>();
        for (String p : exchange.getRequestURI().getRawPath().split("/")) {
            if (!p.isEmpty()) parts.add(URLDecoder.decode(p, "UTF-8"));
        }
        if (parts.isEmpty()) return null;
        int n = parts.get(0).equalsIgnoreCase("api") && parts.size() > 1 ? 2 : 1;
        Group group = routes.get(String.join("/", parts.subList(0, n)).toLowerCase(Locale.ROOT));
        if (group == null) return null;

        byte[] raw = exchange.getRequestBody().readAllBytes();
        JsonObject body = new JsonObject();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (raw.length > 0 && type != null && type.contains("json")) {
            JsonElement parsed = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8").toLowerCase(Locale.ROOT),
                        kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        String host = exchange.getRequestHeaders().getFirst("Host");
        Call call = new Call(exchange.getRequestMethod(), new ArrayList<>(parts.subList(n, parts.size())),
                query, body, raw, token, store, "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/",
                exchange.getRemoteAddress().getAddress().getHostAddress(), exchange.getRequestHeaders());
        synchronized (store) {
            store.avancar();
            return group.handle(call);
        }
    }

    /** Runs the server alone: args [port] (default 8080); -Dvoceqpad.stub.seed=<file> picks the seed. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        StringBuilder flags = new StringBuilder();
        server.settings().forEach((k, v) -> flags.append(" -D").append(k).append('=').append(v));
        System.out.println("Stand-in server on " + server.url() + "; app settings:" + flags);
    }
}
