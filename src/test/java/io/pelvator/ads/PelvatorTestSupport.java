package io.pelvator.ads;

import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.sun.net.httpserver.HttpServer;

import io.pelvator.ads.api.bean.AdxResponseBean;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: a local HTTP server, bids from JSON, the queued ADX trackers. */
final class PelvatorTestSupport {
    private PelvatorTestSupport() {
    }

    /** Serves the given paths on 127.0.0.1 (content type from the path's extension). */
    static HttpServer serve(Map<String, byte[]> files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    static Map<String, byte[]> files(String... pathsAndBodies) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            files.put(pathsAndBodies[i], pathsAndBodies[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return files;
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A bid response with one bid of the given creative type (1 HTML, 2 native, 3 VAST). */
    static AdxResponseBean bid(int cType, String adm) {
        return bid(cType, adm, "");
    }

    /** The same, with more bid fields (",\"imp_link\":...") */
    static AdxResponseBean bid(int cType, String adm, String moreFields) {
        String json = "{\"seatbid\":[{\"bid\":[{\"cType\":" + cType + ",\"w\":320,\"h\":480,\"price\":1.5,"
                + "\"adm\":" + HttpRequestUtil.getGson().toJson(adm) + moreFields + "}]}]}";
        return HttpRequestUtil.getGson().fromJson(json, AdxResponseBean.class);
    }

    /** A fresh tracker queue in this test's database; nothing is uploaded (no network). */
    static void freshTrackerQueue() {
        ClientTypeHolder.networkAvailable = false;
        AdxDatabaseHelper.sInstance = null;
        AdxDatabaseHelper.getInstance().init(RuntimeEnvironment.getApplication());
        AdSdkManager.getInstance().context = RuntimeEnvironment.getApplication();
    }

    /**
     * The queued tracker URLs of this test (under http://t/), each as "type url": the queue is process-wide, and
     * work of an earlier test class (a click tracker of an exchange ad) may still land in it.
     */
    static List<String> queuedTrackers() {
        List<String> out = new ArrayList<>();
        for (Object o : AdxDatabaseHelper.getInstance().queryAdEvents()) {
            AdEvent e = (AdEvent) o;
            if (e.data.startsWith("http://t/")) out.add(e.apiType + " " + e.data);
        }
        return out;
    }

    /** Runs the main looper until the condition holds (work from other threads may arrive late). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The surface of the video's texture view becomes available (no hardware rendering here). */
    static void surfaceReady(PubVideoView video) {
        TextureView texture = video.videoViewBase.textureView;
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        ShadowLooper.idleMainLooper();
    }

    /** A RewardShowListener that records what each callback means. */
    static RewardShowListener rewardRecorder(List<String> events) {
        return new RewardShowListener() {
            public void onShown() { events.add("shown"); }
            public void onClick(String a, String b) { events.add("click"); }
            public void onClosed() { events.add("closed"); }
            public void onShowFailed(String a, String b) { events.add("failed " + b); }
            public void onReward() { events.add("reward"); }
            public void onImpression() { events.add("impression"); }
            public void onVideoStart() { events.add("video start"); }
            public void onVideoEnd() { events.add("video end"); }
            public void onPlayError(String a, String b) { events.add("play error " + a + " " + b); }
        };
    }
}
