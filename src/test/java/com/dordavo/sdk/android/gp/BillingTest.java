/*
 * Drives the game's billing calls through signed MaxxSdk.nativeCall requests, with purchases
 * served by PlayStore and orders kept by SdkServer. SdkServer starts, and CoroutineClock is
 * installed, once per class. Before each test, startApp points dordavo.sdkHost at that server,
 * empties PlayStore.owned, captures stdout, launches the activity and logs in, then waits for
 * login success and a ready billing client. Tests read the game's answers from the
 * "UnitySendMessage SdkCallback." lines through message(), and they check the server side through
 * BillingMessages.ORDERS. PlayStore.payNext decides whether the next purchase is paid, and
 * SdkServer.HANDLERS can be edited to make server calls fail.
 */
package com.dordavo.sdk.android.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.dordavo.sdk.android.CoroutineClock;
import com.dordavo.sdk.android.MaxxSdk;
import com.dordavo.sdk.android.core.GlobalRef;
import com.dordavo.sdk.android.core.SdkManager;
import com.dordavo.sdk.android.core.SignatureUtil;
import com.dordavo.sdk.android.core.Utils;
import com.dordavo.sdk.android.core.gp.strategy.GpBillingStrategyManager;
import com.dordavo.sdk.android.core.net.NetManager;
import com.unity3d.player.UnityPlayerActivity;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import sdkserver.BillingMessages;
import sdkserver.SdkServer;

/**
 * The game's billing calls through MaxxSdk.nativeCall, over the Play Billing stand-in (unpaid unless a
 * test pays) and the stand-in server, in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dordavo.sdk.android.gp")
public class BillingTest {
    /**
     * Static because JUnit builds a new instance for each test, so the server start and the clock
     * install would otherwise repeat.
     */
    private static String host;
    /**
     * Holds the real stdout from construction, before startApp redirects it.
     */
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * The host property is set before the activity launch and the login, so both use the test
     * server.
     */
    @Before
    public void startApp() throws Exception {
        if (host == null) {
            host = SdkServer.start();
            CoroutineClock.install();
        }
        System.setProperty("dordavo.sdkHost", host);
        // Purchases owned in an earlier test would otherwise count here as owned or unshipped.
        PlayStore.owned.clear();
        System.setOut(new PrintStream(output, true));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SdkManager.INSTANCE.tryToLogin(true);
        // Both are needed: the login result, and googleBillingIsReady answering true.
        assertTrue(await(() -> NetManager.INSTANCE.isLoginSuccess() && ready()));
    }

    @After
    public void restoreOutput() {
        System.setOut(original);
        // Points dordavo.sdkHost away from the test server between tests.
        System.setProperty("dordavo.sdkHost", "http://127.0.0.1:9");
    }

    @Test
    public void clientReconnectsAfterTheServiceDrops() throws Exception {
        // Without this, a leftover start-up loop could reconnect the client, and the test would
        // pass even if the disconnect path never reconnected.
        endReconnectLoops();
        PlayStore.disconnect();
        // Runs whatever the disconnect posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertTrue(await(() -> ready()));
    }

    @Test
    public void reconnectingStartsNoFurtherLoopsWhileTheClientIsNotReady() throws Exception {
        endReconnectLoops();
        PlayStore.disconnect();
        // The IO scope's Job; its children are the coroutines launched in that scope.
        Job io = JobKt.getJob(GlobalRef.INSTANCE.getIoScope().getCoroutineContext());
        Set<Job> started = new HashSet<>();
        // The snapshot taken before the retry lets only coroutines started afterwards count. The
        // loop samples the children 30 times, 10 ms apart, so a coroutine that starts and ends
        // between two samples goes unseen.
        Set<Job> before = new HashSet<>(SequencesKt.toList(io.getChildren()));
        GpBillingStrategyManager.INSTANCE.retryBillingServiceConnection();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            started.addAll(SequencesKt.toList(io.getChildren()));
        }
        started.removeAll(before);
        // At most one new coroutine may appear; the message gives the actual count.
        assertTrue(started.size() + " coroutines", started.size() <= 1);
        assertTrue(await(() -> ready()));
    }

    @Test
    public void productDetailsReachTheGame() throws Exception {
        // productID holds two comma-separated ids, which come back in that order.
        call("queryProductDetails", new JSONObject().put("productID", "coins_100,remove_ads").put("productType", 0));
        JSONArray products = new JSONArray(message("onIAPQuery", 0));
        assertEquals(2, products.length());
        JSONObject coins = products.getJSONObject(0);
        assertEquals("coins_100", coins.getString("itemID"));
        assertEquals("USD", coins.getString("currency"));
        assertEquals("$0.99", coins.getString("display"));
        // The numeric price comes with the display string; the delta absorbs double rounding.
        assertEquals(0.99, coins.getDouble("price"), 1e-9);
    }

    /**
     * Without payNext the purchase is not paid. The game gets code 1 with its remark echoed, the
     * server order ends canceled, and nothing stays owned.
     */
    @Test
    public void anUnpaidPaymentIsCanceledOnTheServer() throws Exception {
        JSONObject paid = pay("coins_100", 0, "r1");
        assertEquals(1, paid.getInt("code"));
        assertEquals("r1", paid.getString("remark"));
        assertTrue(await(() -> state(paid).equals("canceled")));
        assertTrue(PlayStore.owned.isEmpty());
    }

    @Test
    public void aPaidPaymentIsVerifiedByTheServer() throws Exception {
        // Only the next purchase is paid. The game gets code 0, and the server marks the order
        // paid.
        PlayStore.payNext = true;
        JSONObject paid = pay("coins_100", 0, "r2");
        assertEquals(0, paid.getInt("code"));
        assertEquals("coins_100", paid.getString("itemID"));
        assertEquals("paid", state(paid));
    }

    @Test
    public void serverFailuresEndThePaymentWithTheirCodes() throws Exception {
        // Without the ps handler the payment ends with code 600. The handler is put back straight
        // after, because HANDLERS is static and later tests need it.
        SdkServer.Handler create = SdkServer.HANDLERS.remove("ps");
        assertEquals(600, pay("coins_100", 0, "").getInt("code"));
        SdkServer.HANDLERS.put("ps", create);
        // Without pp, a paid purchase ends with code 1, and the server order stays in state
        // created.
        SdkServer.Handler verify = SdkServer.HANDLERS.remove("pp");
        PlayStore.payNext = true;
        JSONObject refused = pay("coins_100", 0, "");
        SdkServer.HANDLERS.put("pp", verify);
        assertEquals(1, refused.getInt("code"));
        assertEquals("created", state(refused));
    }

    /**
     * Shipping consumes coins_550, leaving nothing owned, and the server moves the order to
     * shipped.
     */
    @Test
    public void completedShipConsumesThePurchaseAndShipsTheOrder() throws Exception {
        PlayStore.payNext = true;
        JSONObject paid = pay("coins_550", 0, "");
        call("completedShip", new JSONObject().put("orderID", paid.getString("orderID")));
        assertTrue(await(() -> state(paid).equals("shipped")));
        assertTrue(PlayStore.owned.isEmpty());
    }

    /**
     * A paid order that was never shipped is sent again, as the second onIAPPay answer, identical
     * to the first.
     */
    @Test
    public void unshippedPurchasesAreDeliveredAgain() throws Exception {
        PlayStore.payNext = true;
        JSONObject paid = pay("coins_100", 0, "r3");
        call("queryUnshippedOrder", new JSONObject());
        assertEquals(paid.toString(), message("onIAPPay", 1));
    }

    @Test
    public void aPurchaseWhoseOrderNeverGotItsTokenIsVerifiedUnderThePendingOrder() throws Exception {
        // This first purchase is unpaid, so its order is canceled, but the order id is kept under
        // BILLINGORDERID_coins_550.
        JSONObject canceled = pay("coins_550", 0, "r4");
        String orderId = canceled.getString("orderID");
        assertTrue(await(() -> Utils.getProp("BILLINGORDERID_coins_550").equals(orderId)));
        // A store purchase with that order id and an empty last argument. queryUnshippedOrder must
        // deliver it with code 0 under the kept order id, and the server must mark that order
        // paid.
        PlayStore.addPurchase("coins_550", orderId, "");
        call("queryUnshippedOrder", new JSONObject());
        JSONObject delivered = new JSONObject(message("onIAPPay", 1));
        assertEquals(0, delivered.getInt("code"));
        assertEquals(orderId, delivered.getString("orderID"));
        assertEquals("paid", state(delivered));
    }

    /**
     * With product type 1, the shipped purchase stays owned and becomes acknowledged. Restore
     * finds it under the same order id and echoes the new remark.
     */
    @Test
    public void restoreFindsTheAcknowledgedPurchaseOnTheServer() throws Exception {
        PlayStore.payNext = true;
        JSONObject paid = pay("remove_ads", 1, "r5");
        call("completedShip", new JSONObject().put("orderID", paid.getString("orderID")));
        assertTrue(await(() -> PlayStore.owned.get(0).isAcknowledged() && state(paid).equals("shipped")));
        call("restoreGooglePay", new JSONObject().put("productId", "remove_ads").put("remark", "again"));
        JSONObject restored = new JSONObject(message("onIAPPay", 1));
        assertEquals(0, restored.getInt("code"));
        assertEquals(paid.getString("orderID"), restored.getString("orderID"));
        assertEquals("again", restored.getString("remark"));
    }

    /** Lets the reconnect loops that the start launched (while no client was ready) run out their tries. */
    private static void endReconnectLoops() throws InterruptedException {
        // Real sleep follows so that the loops' work on other threads can finish after the clock
        // jump.
        CoroutineClock.advance(60_000);
        Thread.sleep(200);
    }

    /** startGooglePay and the game's onIAPPay answer. */
    private JSONObject pay(String productId, int productType, String remark) throws Exception {
        // Counts the onIAPPay answers so far: splitting on the prefix gives one more piece than
        // there are occurrences. For example, two answers give 3 pieces, so the new answer is at
        // index 2.
        int answered = output.toString().split("SdkCallback.onIAPPay ").length - 1;
        call("startGooglePay", new JSONObject().put("productId", productId).put("productType", productType)
                .put("remark", remark).put("json", "{}"));
        return new JSONObject(message("onIAPPay", answered));
    }

    /** The state that the stand-in server keeps for the order of an onIAPPay answer. */
    private static String state(JSONObject paid) {
        // optString gives "" when the order has no state field.
        return BillingMessages.ORDERS.get(paid.optString("orderID")).optString("state");
    }

    /**
     * Wraps checked exceptions in an AssertionError, so the call can be used inside
     * BooleanSupplier lambdas, which cannot throw them.
     */
    private boolean ready() {
        try {
            return call("googleBillingIsReady", new JSONObject()).getBoolean("boolValue");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The game's signed call to MaxxSdk.nativeCall. */
    private static JSONObject call(String method, JSONObject params) throws Exception {
        long timestamp = System.currentTimeMillis();
        // The same JSON string is both signed and sent as params, so the signature covers exactly
        // what nativeCall receives.
        String json = params.toString();
        JSONObject call = new JSONObject().put("method", method).put("timestamp", timestamp).put("nonce", "n1")
                .put("signature", SignatureUtil.INSTANCE.generateSignature(method, json, timestamp, "n1")).put("params", json);
        return new JSONObject(MaxxSdk.nativeCall(call.toString()));
    }

    /** The payload of the index-th message to the game's method since the test began. */
    private String message(String method, int index) throws Exception {
        // The trailing space stops a method name from matching a longer name that begins with it.
        String prefix = "UnitySendMessage SdkCallback." + method + " ";
        List<String> payloads = new ArrayList<>();
        assertTrue(prefix + index, await(() -> {
            // Cleared on every poll, because the whole output is scanned again each time.
            payloads.clear();
            for (String line : output.toString().split("\n")) {
                if (line.startsWith(prefix)) payloads.add(line.substring(prefix.length()));
            }
            // The index-th payload exists once size exceeds index; for example, index 1 needs two
            // payloads.
            return payloads.size() > index;
        }));
        return payloads.get(index);
    }

    /** Runs the main looper and waits for background work until the condition holds (at most 10 s). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checks before each step, for up to 200 rounds; each round moves the main looper 100 ms
        // and sleeps 50 ms of real time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
