// Stand-in for the SDK's backend (a game's server, not rebuilt): listens on 127.0.0.1 only and speaks
// the SDK's wire format with the SDK's own core/crypto classes (POST /p1/p2/p3, the message name inside
// p3, request and reply DES-framed with keys from p2 and p3; the reply is {"code":0,"data":{...}} or
// code 1). One handler per message name in HANDLERS: l2 (login: a uid per device, a token per login),
// cf (config poll, answered by config version) and m4 (event upload: kept in EVENTS and printed);
// other files may register more. config and adconfig come from sdkserver/config.json.
package sdkserver;

import com.dordavo.sdk.android.core.crypto.RequestBodyDecrypt;
import com.dordavo.sdk.android.core.crypto.RequestBodyEncrypt;
import com.dordavo.sdk.android.core.crypto.RequestEncryptManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {
    /** Does the work of one message: the decrypted request in, the reply's data out; a throw answers code 1. */
    public interface Handler {
        JSONObject handle(JSONObject request) throws Exception;
    }

    public static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    /** config_version, config, adconfig, logCollect and isTestUser handed out, from the data file. */
    public static final JSONObject CONFIG = load();
    /** Every event that m4 received, in order. */
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();

    private static final Map<String, Long> uidsByDevice = new ConcurrentHashMap<>();
    private static final Map<Long, Long> regTimes = new ConcurrentHashMap<>();
    private static final Map<Long, Long> lastMsgIds = new ConcurrentHashMap<>();
    private static final Map<String, Long> uidsByToken = new ConcurrentHashMap<>();
    private static final AtomicLong nextUid = new AtomicLong(100001);
    private static HttpServer server;

    static {
        HANDLERS.put("l2", SdkServer::login);
        HANDLERS.put("cf", SdkServer::configPoll);
        HANDLERS.put("m4", SdkServer::events);
        BillingMessages.register();
    }

    private SdkServer() {}

    /** Starts the server (once) on a free port of 127.0.0.1 and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", SdkServer::exchange);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The uid whose token and uid the request carries; a request of no logged-in user is refused. */
    public static long uidOf(JSONObject request) {
        Long uid = uidsByToken.get(request.optString("token"));
        if (uid == null || uid != request.optLong("uid")) throw new IllegalStateException("not logged in");
        return uid;
    }

    private static JSONObject load() {
        try (InputStream in = SdkServer.class.getResourceAsStream("/sdkserver/config.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("sdkserver/config.json", e);
        }
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] reply = new byte[0];
        int status = 400;
        if (path.length == 4) {
            String p2 = path[2], p3 = path[3];
            String md5 = RequestEncryptManager.md5(p2);
            int at = (Character.digit(md5.charAt(md5.length() - 1), 16) + 7) % 4;
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String plain = RequestBodyDecrypt.decryptBody(body, p2, p3);
            if (p3.length() >= at + 2 && !plain.isEmpty()) {
                reply = RequestBodyEncrypt.encryptBody(answer(p3.substring(at, at + 2), plain), p2, p3)
                        .getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String answer(String name, String plain) {
        try {
            Handler handler = HANDLERS.get(name);
            if (handler == null) throw new IllegalArgumentException("no such message");
            return new JSONObject().put("code", 0).put("data", handler.handle(new JSONObject(plain))).toString();
        } catch (Exception e) {
            System.out.println("SdkServer " + name + " refused: " + e.getMessage());
            return "{\"code\":1}";
        }
    }

    private static JSONObject login(JSONObject request) throws JSONException {
        long uid = uidsByDevice.computeIfAbsent(request.getJSONObject("ids").optString("device_id"),
                device -> nextUid.getAndIncrement());
        String token = UUID.randomUUID().toString().replace("-", "");
        uidsByToken.put(token, uid);
        System.out.println("SdkServer l2: uid " + uid + " logged in");
        JSONObject info = new JSONObject().put("invite_code", Long.toString(uid, 36).toUpperCase())
                .put("reg_time", regTimes.computeIfAbsent(uid, u -> System.currentTimeMillis()))
                .put("isTestUser", CONFIG.optBoolean("isTestUser")).put("logCollect", CONFIG.optBoolean("logCollect"))
                .put("msgId", lastMsgIds.getOrDefault(uid, 0L)).put("conLoginDays", 1).put("cumLoginDays", 1);
        return new JSONObject().put("uid", uid).put("token", token).put("info", info)
                .put("config_version", CONFIG.getString("config_version")).put("config", CONFIG.getJSONObject("config"))
                .put("adconfig", CONFIG.getJSONObject("adconfig")).put("now", System.currentTimeMillis());
    }

    private static JSONObject configPoll(JSONObject request) throws JSONException {
        long uid = uidOf(request);
        String version = CONFIG.getString("config_version");
        JSONObject data = new JSONObject().put("config_version", version);
        boolean changed = !version.equals(request.optString("config_version"));
        if (changed) data.put("config", CONFIG.getJSONObject("config")).put("adconfig", CONFIG.getJSONObject("adconfig"));
        System.out.println("SdkServer cf: uid " + uid + " has config " + request.optString("config_version", "none")
                + (changed ? ", sent version " + version : ", current"));
        return data;
    }

    private static JSONObject events(JSONObject request) throws JSONException {
        long uid = uidOf(request);
        JSONArray events = request.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            EVENTS.add(event);
            String type = event.optString("type");
            if ("NORMAL".equals(type)) {
                JSONObject value = event.getJSONObject("data").getJSONObject("value");
                lastMsgIds.merge(uid, 1L, Long::sum);
                System.out.println("SdkServer m4: uid " + uid + " event " + value.optString("event_name") + " "
                        + standin.HiddenValues.mask(value.opt("properties")));
            } else if ("sdk_client_log".equals(type)) {
                JSONObject line = event.getJSONObject("properties");
                System.out.println("SdkServer m4: uid " + uid + " client log " + line.optString("tag") + ": " + line.optString("msg"));
            } else {
                System.out.println("SdkServer m4: uid " + uid + " " + type + " " + event.optString("event_name"));
            }
        }
        JSONObject msgIds = new JSONObject().put("msgid", lastMsgIds.getOrDefault(uid, 0L));
        return new JSONObject()
                .put("normal", new JSONObject().put("code", 0).put("data", new JSONObject().put("msgIds", msgIds)))
                .put("s2s", new JSONObject().put("code", 0)).put("client_log", new JSONObject().put("code", 0));
    }
}
