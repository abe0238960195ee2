/*
 * Part of the stand-in server (see StubServer): stands in for the SignalR service behind the
 * negotiate function (HomeKiloPresenter), one hub on its own loopback port. The port answers the
 * client's negotiate (POST .../negotiate, SignalR negotiate protocol, WebSockets only) and relays
 * the WebSocket upgrade to a WebSocket server (org.java-websocket) that speaks the SignalR JSON hub
 * protocol: handshake, invocations (type 1) sent to a user, ping (6) answered, close (7).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

final class SignalRHub {

    private static final String RS = "\u001e";
    private static final Gson GSON = new Gson();

    private final ServerSocket front;
    private final WebSocketServer ws;
    /** access token -> user, connection token -> user, user -> open connection, user -> messages waiting for it. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>(), conexoes = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> abertas = new ConcurrentHashMap<>();
    private final Map<String, List<String>> pendentes = new ConcurrentHashMap<>();

    SignalRHub() throws IOException {
        CountDownLatch pronto = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override public void onStart() { pronto.countDown(); }
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String d = handshake.getResourceDescriptor();
                int i = d.indexOf("id=");
                // An upgrade whose id is missing or unknown still opens, with a null attachment,
                // and is never registered. The SignalR service refuses a connection without a
                // valid token.
                conn.setAttachment(i < 0 ? null : conexoes.get(d.substring(i + 3).split("&")[0]));
            }
            @Override public void onMessage(WebSocket conn, String text) { receber(conn, text); }
            @Override public void onMessage(WebSocket conn, ByteBuffer bytes) { receber(conn, StandardCharsets.UTF_8.decode(bytes).toString()); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                abertas.values().remove(conn);
            }
            @Override public void onError(WebSocket conn, Exception e) {}
        };
        ws.setDaemon(true);
        ws.start();
        try {
            pronto.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket s = front.accept();
                    new Thread(() -> atender(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The hub's URL as the negotiate function hands it to the client. */
    String url(String hub) {
        return "http://127.0.0.1:" + front.getLocalPort() + "/client/?hub=" + hub;
    }

    /** An access token for the hub, for this user. */
    String token(String usuario) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, usuario);
        return token;
    }

    /** Invokes target on the user's client with one argument; held until the user's connection is up. */
    void enviar(String usuario, String target, Object argumento) {
        JsonObject m = new JsonObject();
        m.addProperty("type", 1);
        m.addProperty("target", target);
        m.add("arguments", GSON.toJsonTree(List.of(argumento)));
        String texto = m + RS;
        // A message for a user with no open connection is queued here and sent when that user's
        // handshake arrives. abertas holds one connection per user, so a newer one replaces the
        // older. The SignalR service instead sends to every connection of the user and drops a
        // message for a user who has none.
        synchronized (this) {
            WebSocket conn = abertas.get(usuario);
            if (conn != null) conn.send(texto);
            else pendentes.computeIfAbsent(usuario, u -> new ArrayList<>()).add(texto);
        }
    }

    void stop() {
        try {
            front.close();
            ws.stop(500);
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void receber(WebSocket conn, String text) {
        for (String m : text.split(RS)) {
            if (m.isEmpty()) continue;
            JsonObject o = JsonParser.parseString(m).getAsJsonObject();
            if (!o.has("type")) { // the handshake
                String usuario = conn.getAttachment();
                // The handshake always gets an empty success, whatever protocol the client asked
                // for. The SignalR service answers an unsupported protocol with an error.
                conn.send("{}" + RS);
                if (usuario == null) continue;
                synchronized (this) {
                    abertas.put(usuario, conn);
                    List<String> fila = pendentes.remove(usuario);
                    if (fila != null) fila.forEach(conn::send);
                }
            } else if (o.get("type").getAsInt() == 6) {
                // A client's ping is echoed back. The SignalR service does not echo pings but
                // sends its own keep-alive pings at an interval.
                conn.send("{\"type\":6}" + RS);
            } else if (o.get("type").getAsInt() == 7) {
                conn.close();
            }
        }
    }

    /** One connection to the hub's port: a negotiate is answered here, a WebSocket upgrade is relayed. */
    private void atender(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] b = new byte[0];
            while (b.length < 4 || !new String(b, b.length - 4, 4, StandardCharsets.ISO_8859_1).equals("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    s.close();
                    return;
                }
                head.write(c);
                b = head.toByteArray();
            }
            String h = new String(b, StandardCharsets.ISO_8859_1);
            if (h.startsWith("POST")) {
                negociar(s, h, in);
                return;
            }
            Socket ws = new Socket(InetAddress.getLoopbackAddress(), this.ws.getPort());
            ws.getOutputStream().write(b);
            new Thread(() -> copiar(ws, s)).start();
            copiar(s, ws);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The negotiate answer: a connection token for the user of the access token, WebSockets only. */
    private void negociar(Socket s, String head, InputStream in) throws IOException {
        String token = null;
        int tamanho = 0;
        for (String linha : head.split("\r\n")) {
            String l = linha.toLowerCase(Locale.ROOT);
            if (l.startsWith("content-length:")) tamanho = Integer.parseInt(linha.substring(15).trim());
            if (l.startsWith("authorization: bearer ")) token = linha.substring(22).trim();
        }
        in.readNBytes(tamanho);
        String usuario = token == null ? null : tokens.get(token);
        String corpo, status = "200 OK";
        if (usuario == null) {
            status = "401 Unauthorized";
            corpo = "";
        } else {
            String conexao = UUID.randomUUID().toString();
            conexoes.put(conexao, usuario);
            corpo = "{\"negotiateVersion\":1,\"connectionId\":\"" + UUID.randomUUID() + "\",\"connectionToken\":\"" + conexao
                    + "\",\"availableTransports\":[{\"transport\":\"WebSockets\",\"transferFormats\":[\"Text\",\"Binary\"]}]}";
        }
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
        s.close();
    }

    private static void copiar(Socket de, Socket para) {
        try {
            de.getInputStream().transferTo(para.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try {
                de.close();
                para.close();
            } catch (IOException ignored) {
            }
        }
    }
}
