package com.dordavo.sdk.android;

import com.dordavo.sdk.android.core.SignatureUtil;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** The game's side of the bridge, and what the stand-ins print, for the SDK tests. */
final class SdkTestSupport {
    private SdkTestSupport() {}

    static JSONObject call(String method, String params, long timestamp) throws Exception {
        JSONObject call = new JSONObject().put("method", method).put("timestamp", timestamp).put("nonce", "n1")
                .put("signature", SignatureUtil.INSTANCE.generateSignature(method, params == null ? "{}" : params, timestamp, "n1"));
        if (params != null) call.put("params", params);
        return new JSONObject(MaxxSdk.nativeCall(call.toString()));
    }

    static JSONObject call(String method, String params) throws Exception {
        return call(method, params, System.currentTimeMillis());
    }

    /** Captures stdout while a test runs. */
    static final class Output implements AutoCloseable {
        private final PrintStream original = System.out;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Output() {
            System.setOut(new PrintStream(bytes, true));
        }

        synchronized String text() {
            return bytes.toString();
        }

        @Override
        public void close() {
            System.setOut(original);
        }
    }

    /** Runs the main looper and waits for background work until the condition holds (at most 10 s). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
