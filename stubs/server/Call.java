/*
 * Part of the stand-in server (see StubServer): one request as the handlers of the stand-in see it.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Call {

    /** Ends a request with an HTTP error status; the message goes in the reply's "Mensagem". */
    public static final class Failure extends Exception {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final String method;
    /** Path segments after the group, e.g. ["Obter", "5"]. */
    public final List<String> parts;
    public final JsonObject body;
    public final byte[] raw;
    public final Store store;
    public final String clientAddress;
    private final Map<String, String> query;
    private final String token;
    private final String base;
    private final Headers headers;

    Call(String method, List<String> parts, Map<String, String> query, JsonObject body, byte[] raw,
         String token, Store store, String base, String clientAddress, Headers headers) {
        this.method = method;
        this.parts = parts;
        this.query = query;
        this.body = body;
        this.raw = raw;
        this.token = token;
        this.store = store;
        this.base = base;
        this.clientAddress = clientAddress;
        this.headers = headers;
    }

    /** A request header (any case), or null. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The content of the first part of a multipart/form-data body (the uploaded file), or null. */
    public byte[] file() {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n"), start = text.indexOf("\r\n\r\n");
        if (!text.startsWith("--") || eol < 0 || start < 0) return null;
        int end = text.indexOf("\r\n" + text.substring(0, eol), start);
        return end < 0 ? null : Arrays.copyOfRange(raw, start + 4, end);
    }

    /** The first segment after the group in lower case ("" if none). */
    public String action() {
        return parts.isEmpty() ? "" : parts.get(0).toLowerCase(Locale.ROOT);
    }

    public boolean is(String method, String action) {
        return this.method.equalsIgnoreCase(method) && action().equals(action.toLowerCase(Locale.ROOT));
    }

    /** A query parameter, by case-insensitive name, or null. */
    public String query(String name) {
        return query.get(name.toLowerCase(Locale.ROOT));
    }

    /** A body field as a string, or null when absent or JSON null. */
    public String text(String field) {
        JsonElement e = body.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public int integer(String field) {
        JsonElement e = body.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** The user of the session token; without a valid one the request ends with 401. */
    public Store.User user() throws Failure {
        Store.User user = store.session(token);
        if (user == null) throw new Failure(401, "Autorização negada para esta solicitação.");
        return user;
    }

    /** The user of the session token, or null. */
    public Store.User userOrNull() {
        return store.session(token);
    }

    /** A seeded relative link ("/img/x.png") made absolute on the host the client called. */
    public String link(String path) {
        if (path == null || path.isEmpty() || path.contains("://")) return path;
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }
}
