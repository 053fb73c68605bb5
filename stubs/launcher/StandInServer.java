package launcher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the servers the code calls on .example hosts (the game's, tracking, config, ad
 * servers): one local server that the start command reaches through a hosts file, answering
 * every host on each port it listens on. It prints each request ("[http] METHOD host/path body")
 * and answers with the plainest response its caller parses, built from the request.
 *
 * To add a handler: put an entry in HANDLERS below (small edit), keyed by host + path prefix
 * (e.g. "config.example/v1"), or by path prefix alone ("/v1") for any host; the longest matching
 * key wins. A handler gets the Request and returns the response body (JSON unless it starts
 * with something else), or an InputStream of bytes (an image, a media stream), sent as they
 * come until the stream ends or the client goes; null answers 404.
 */
public class StandInServer {
    public static class Request {
        public final String method, host, path, query, body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A form field of an x-www-form-urlencoded body (or of the query), or null. */
        public String form(String name) {
            for (String src : new String[]{body, query}) {
                if (src == null) continue;
                for (String pair : src.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0 && URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8).equals(name))
                        return URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    public static final Map<String, Function<Request, ?>> HANDLERS = new LinkedHashMap<>();

    static {
        // The game's REST endpoints (game server, game API, tracking): form field data =
        // {"c":controller,"a":action,"d":{...}}. The answer repeats c and a with s=true, the
        // server time in seconds as "ts" (PSServerTime), and for events/leagues an empty
        // leaderboard "lb" (Event.respHandler*).
        Function<Request, String> gameRest = r -> {
            JSONObject in = new JSONObject();
            try {
                in = new JSONObject(r.form("data"));
            } catch (Exception ignored) {
            }
            JSONObject out = new JSONObject();
            JSONObject d = new JSONObject();
            try {
                String c = in.optString("c");
                if (c.equals("events") || c.equals("leagues")) d.put("lb", "[]");
                out.put("s", true).put("c", c).put("a", in.optString("a")).put("d", d)
                        .put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            } catch (Exception ignored) {
            }
            return out.toString();
        };
        HANDLERS.put("/login/rest", gameRest);
        HANDLERS.put("/word/rest", gameRest);
        HANDLERS.put("/tracking/rest", gameRest);
        HANDLERS.put("/rest", gameRest);
        RenreriaAdServerStandIn.register();
        EvtavioAdServer.register(HANDLERS);
        // Ad-mediation config (admonfollow): the runtime JSON's "psg" ad units, one variant per ad
        // type, with a MAX and an AdMob placement whose unit ids name the game id; and the audio ad units.
        HANDLERS.put("runtime-config.example/core_web/runtime/", r -> {
            String gid = r.path.split("/")[3];
            StringBuilder psg = new StringBuilder("{\"psg\":{");
            for (String t : new String[]{"bn", "it", "rv"})
                psg.append('"').append(t).append("\":[{\"d\":{\"ver\":0,\"mx\":{\"MX").append(t.toUpperCase()).append("0\":{\"d\":\"mx-")
                        .append(gid).append('-').append(t).append("\"}},\"am\":{\"AM").append(t.toUpperCase()).append("0\":{\"d\":\"am-")
                        .append(gid).append('-').append(t).append("\"}}}}],");
            return psg.append("\"ao\":[]}}").toString();
        });
        HANDLERS.put("assets.example/ps_core_web/runtime/", r -> "[{\"skippable\":{\"od\":[\"od-sk-" + r.path.split("/")[3]
                + "\"],\"am\":[\"skippable_320x50\"]},\"rewarded\":{\"od\":[\"od-ra-" + r.path.split("/")[3] + "\"],\"am\":[\"rewarded_320x50\"]}}]");
        // UID2 operator (smallsdks): client-side identity generation for a hashed email.
        HANDLERS.put("/v2/token/client-generate", r -> {
            try {
                String hash = new JSONObject(r.body).getString("email_hash");
                return new JSONObject().put("status", "success").put("body", new JSONObject()
                        .put("advertising_token", "AT-" + hash).put("refresh_token", "RT-" + hash)
                        .put("identity_expires", System.currentTimeMillis() + 30L * 24 * 3600 * 1000)).toString();
            } catch (Exception e) {
                return "HTTP 400\n{\"status\":\"client_error\"}";
            }
        });
    }

    static Object answer(Request r) {
        String best = null;
        for (String key : HANDLERS.keySet()) {
            boolean match = key.startsWith("/") ? r.path.startsWith(key) : (r.host + r.path).startsWith(key);
            if (match && (best == null || key.length() > best.length())) best = key;
        }
        return best == null ? null : HANDLERS.get(best).apply(r);
    }

    static void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(buf);
            }
            Request r = new Request(ex.getRequestMethod(), host == null ? "" : host.replaceAll(":\\d+$", ""),
                    ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), buf.toString(StandardCharsets.UTF_8));
            System.out.println("[http] " + r.method + " " + r.host + r.path + (r.query != null ? "?" + r.query : "")
                    + (r.body.isEmpty() ? "" : " " + URLDecoder.decode(r.body, StandardCharsets.UTF_8)));
            Object answer = answer(r);
            if (answer instanceof InputStream) {
                ex.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(r.path));
                ex.sendResponseHeaders(200, 0);
                byte[] chunk = new byte[4096];
                try (InputStream in = (InputStream) answer; OutputStream out = ex.getResponseBody()) {
                    for (int n; (n = in.read(chunk)) > 0; out.flush()) out.write(chunk, 0, n);
                } catch (IOException clientGone) {
                }
                return;
            }
            String body = (String) answer;
            // A handler may set the status with a first line "HTTP <code>".
            int status = body == null ? 404 : 200;
            if (body != null && body.startsWith("HTTP ")) {
                status = Integer.parseInt(body.substring(5, body.indexOf('\n')));
                body = body.substring(body.indexOf('\n') + 1);
            }
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", body != null && body.startsWith("{") || body != null && body.startsWith("[")
                    ? "application/json" : "text/plain");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            System.out.println("[http] error " + e);
        } finally {
            ex.close();
        }
    }

    /** Listens with TLS on each https port and plainly on each http port, on 127.0.0.1. */
    public static void start(int[] httpsPorts, int[] httpPorts, String keyStore, char[] password) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        ssl.init(kmf.getKeyManagers(), null, null);
        for (int port : httpsPorts) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        for (int port : httpPorts) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
    }
}
