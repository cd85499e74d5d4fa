// Stand-in for the ad exchange that the pelvator ad SDK talks to (an ad service's server, not
// served). It listens on 127.0.0.1 only and does the work of each request the SDK sends: the
// config (pelvator/config.json, with this server's URLs), bids (from the slot's data files in
// pelvator/adx/: <tagid>.html, <tagid>.native.json or <tagid>.vast.xml by the requested media, 204
// when the slot has none), event batches (kept and printed, {"status":200}), error reports,
// tracking GETs (recorded) and media files (pelvator/media/).
package adexchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AdExchangeServer {
    public final String base;
    public final List<JSONObject> configRequests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> bidRequests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final List<JSONObject> errors = new CopyOnWriteArrayList<>();
    public final List<String> trackingHits = new CopyOnWriteArrayList<>();
    /** While false the config request fails (503), as an exchange that is down. */
    public volatile boolean configAvailable = true;
    /** While false event batches are refused ({"status":503}) and not kept. */
    public volatile boolean acceptEvents = true;
    private final HttpServer server;

    private AdExchangeServer(HttpServer server) {
        this.server = server;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static AdExchangeServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AdExchangeServer exchange = new AdExchangeServer(http);
        exchange.route("/config/", exchange::config);
        exchange.route("/adx", exchange::bid);
        exchange.route("/report/", exchange::report);
        exchange.route("/err/", exchange::error);
        exchange.route("/track/", exchange::track);
        exchange.route("/media/", exchange::media);
        http.start();
        return exchange;
    }

    private interface Route {
        void handle(HttpExchange http) throws Exception;
    }

    /** A request the stand-in cannot read gets a 400. */
    private void route(String path, Route route) {
        server.createContext(path, http -> {
            try {
                route.handle(http);
            } catch (Exception e) {
                System.out.println("  [exchange] bad request " + http.getRequestURI() + ": " + e);
                send(http, 400, "");
            }
        });
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange http) throws Exception {
        configRequests.add(new JSONObject(decode(read(http))));
        System.out.println("  [exchange] config request of app " + configRequests.get(configRequests.size() - 1).optString("appId"));
        String config = resource("pelvator/config.json");
        if (!configAvailable || config == null) {
            send(http, 503, "");
            return;
        }
        send(http, 200, encode(config.replace("${base}", base)));
    }

    private void bid(HttpExchange http) throws Exception {
        JSONObject request = new JSONObject(decode(read(http)));
        bidRequests.add(request);
        JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        String tagId = imp.optString("tagid");
        int cType = imp.has("native") ? 2 : imp.has("video") ? 3 : 1;
        String adm = resource("pelvator/adx/" + tagId + (cType == 2 ? ".native.json" : cType == 3 ? ".vast.xml" : ".html"));
        System.out.println("  [exchange] bid request for " + tagId + (adm == null ? ": no fill (204)" : ": " + (cType == 2 ? "native" : cType == 3 ? "VAST" : "HTML") + " bid"));
        if (adm == null) {
            send(http, 204, "");
            return;
        }
        double price = Math.max(imp.optDouble("bidfloor", 0), 0.01) + 0.5;
        String track = base + "/track/" + tagId;
        JSONObject bid = new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("impid", imp.optString("id"))
                .put("price", price)
                .put("adm", adm.replace("${base}", base).replace("${tagid}", tagId))
                .put("cType", cType)
                .put("w", imp.optJSONObject("banner") != null ? imp.getJSONObject("banner").optInt("w") : 0)
                .put("h", imp.optJSONObject("banner") != null ? imp.getJSONObject("banner").optInt("h") : 0)
                .put("crid", tagId + "-creative")
                .put("dspId", "stand-in")
                .put("nurl", track + "/win?price=${AUCTION_PRICE}")
                .put("lurl", track + "/loss?reason=${AUCTION_LOSS}")
                .put("burl", track + "/bill?price=${AUCTION_PRICE}&cur=${AUCTION_CURRENCY}")
                .put("imp_link", track + "/imp")
                .put("clk_link", track + "/click");
        JSONObject reply = new JSONObject()
                .put("id", request.optString("id"))
                .put("bidid", UUID.randomUUID().toString())
                .put("cur", "USD")
                .put("seatbid", new JSONArray().put(new JSONObject().put("seat", "stand-in").put("bid", new JSONArray().put(bid))));
        send(http, 200, encode(reply.toString()));
    }

    private void report(HttpExchange http) throws Exception {
        JSONArray batch = new JSONArray(decode(read(http)));
        if (!acceptEvents) {
            send(http, 200, "{\"status\":503}");
            return;
        }
        for (int i = 0; i < batch.length(); i++) {
            JSONObject event = batch.getJSONObject(i);
            events.add(event);
            System.out.println("  [exchange] event " + event.optString("actType") + " " + event);
        }
        send(http, 200, "{\"status\":200}");
    }

    private void error(HttpExchange http) throws Exception {
        JSONObject error = new JSONObject(read(http));
        errors.add(error);
        System.out.println("  [exchange] error report " + error.optString("msgType") + ": " + error.optString("msg").split("\n")[0]);
        send(http, 200, "{}");
    }

    private void track(HttpExchange http) throws Exception {
        String hit = http.getRequestURI().toString();
        trackingHits.add(hit);
        System.out.println("  [exchange] tracking " + hit);
        send(http, 200, "");
    }

    private void media(HttpExchange http) throws Exception {
        InputStream in = AdExchangeServer.class.getClassLoader()
                .getResourceAsStream("pelvator/media/" + http.getRequestURI().getPath().substring("/media/".length()));
        if (in == null) {
            send(http, 404, "");
            return;
        }
        byte[] bytes = in.readAllBytes();
        http.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String resource(String name) throws IOException {
        InputStream in = AdExchangeServer.class.getClassLoader().getResourceAsStream(name);
        return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String read(HttpExchange http) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        http.getRequestBody().transferTo(body);
        return body.toString(StandardCharsets.UTF_8);
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange http, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        http.sendResponseHeaders(code, code == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }
}
