/*
 * Sends requests through one static Volley queue that all instances share; each instance keeps its
 * own base URL and Context. execute and executeMultPart build the body, and send adds the stored
 * token and queues the request. The inner GsonRequest gives Volley the headers, body and content
 * type, then turns the reply bytes into clazz with Gson. setContext and setUrl must be called
 * before any request, because send and the URL concatenation use them.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.source.remote;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD;

/**
 * Base of ApiClient: sends each call through one Volley queue, the body as JSON (Gson) and the
 * session token kept by AutenticacaoHelper.autenticar as "Authorization: Bearer", and parses the
 * reply into the response class. Failures (network, HTTP error status, unreadable reply) go to
 * the ErrorListener.
 */
public class VolleyBase {

    /**
     * Shared by all instances and guarded by the class lock in send; it is replaced when a
     * different application context arrives.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    private final Gson gson = new Gson();
    private Context context;
    private String url;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sends body as JSON (GET requests send none) to url + path and hands the reply, parsed into
     * clazz, to success.
     */
    public <T> void execute(int method, String path, Class<T> clazz, Object body,
                            Listener<T> success, ErrorListener error) {
        // GET carries no body. Any other method serializes body with Gson, so a null body is sent
        // as the JSON text "null".
        byte[] json = method == Request.Method.GET ? null
                : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        // The URL is plain concatenation: url "a/" with path "b" gives "a/b", so exactly one of
        // the two must supply the slash.
        send(new GsonRequest<>(method, url + path, "application/json; charset=utf-8", json,
                clazz, success, error));
    }

    /**
     * Uploads the file at filePath as the multipart/form-data part "file", named fileName.
     */
    public <T> void executeMultPart(int method, String path, String fileName, String filePath,
                                    Class<T> clazz, Listener<T> success, ErrorListener error) {
        // A random UUID makes it practically impossible for the separator to appear inside the
        // file's bytes.
        String boundary = "----VolleyBase" + UUID.randomUUID();
        // The MIME type is guessed from the file name's extension; when the extension is unknown,
        // the type falls back to application/octet-stream below.
        String type = URLConnection.guessContentTypeFromName(fileName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + fileName + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The whole file is read into memory, so the request holds its full size as one byte
            // array.
            try (InputStream in = new FileInputStream(filePath)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream and never 0 with this buffer, so the loop stops
                // only at the end of the file.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // The closing delimiter ends in two dashes, which closes the body after its single
            // part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A missing or unreadable file is reported through the same ErrorListener as a
            // VolleyError, and nothing is sent.
            error.onErrorResponse(new VolleyError(e));
            return;
        }
        send(new GsonRequest<>(method, url + path, "multipart/form-data; boundary=" + boundary,
                out.toByteArray(), clazz, success, error));
    }

    private void send(GsonRequest<?> request) {
        // The token is read again on every send, so a token stored after login applies to the next
        // request.
        String token = SharedLocalBD.getToken(context);
        // With a null or empty token, the request goes out without an Authorization header.
        if (token != null && !token.isEmpty()) {
            request.headers.put("Authorization", "Bearer " + token);
        }
        Context app = context.getApplicationContext();
        synchronized (VolleyBase.class) {
            // One queue per application, uncached (replies are per user); built by hand, as
            // Volley.newRequestQueue also links Apache's HttpClient, gone from Android 9 on.
            if (queue == null || queueContext != app) {
                // The old queue's worker threads are stopped before the new queue starts.
                if (queue != null) queue.stop();
                queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                queue.start();
                queueContext = app;
            }
            // The request is added under the lock, so another thread cannot swap the queue between
            // the check and the add.
            queue.add(request);
        }
    }

    /**
     * The class is inner and non-static so that parseNetworkResponse can use the outer instance's
     * Gson.
     */
    private class GsonRequest<T> extends Request<T> {
        /**
         * The constructor puts Accept here, and send adds Authorization before the request is
         * queued.
         */
        private final Map<String, String> headers = new HashMap<>();
        private final String contentType;
        private final byte[] body;
        private final Class<T> clazz;
        private final Listener<T> listener;

        GsonRequest(int method, String url, String contentType, byte[] body, Class<T> clazz,
                    Listener<T> listener, ErrorListener error) {
            super(method, url, error);
            this.contentType = contentType;
            this.body = body;
            this.clazz = clazz;
            this.listener = listener;
            headers.put("Accept", "application/json");
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header of the reply; UTF-8 is used when
                // the header names none.
                String text = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // Gson turns an empty reply into null, and that null is delivered as a success.
                return Response.success(gson.fromJson(text, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Malformed JSON, a wrong shape or an unknown charset becomes a ParseError, which
                // Volley passes to the ErrorListener.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Volley calls this on the main thread with the object parsed above.
            listener.onResponse(response);
        }
    }
}
