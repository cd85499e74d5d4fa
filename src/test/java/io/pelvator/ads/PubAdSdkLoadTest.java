/*
 * Drives the SDK through the MAX mediation adapter against an exchange server started for each
 * test. It checks the initialization results, the config fetch and its fallback, bid requests and
 * no-fill, the event upload queue, tracker fetches and error reports. setUp points the config and
 * error base URLs at that server and clears the process-wide singletons, the config flag and the
 * event table, so every test begins uninitialized. Most tests then call initialize() and await the
 * config, because the fetch finishes on another thread and later steps read the fetched slots and
 * report URL.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adexchange.AdExchangeServer;
import android.app.Activity;
import android.os.Bundle;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.sdk.AppLovinSdk;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;
import io.pelvator.ads.max.MaxPubInitManager;
import io.pelvator.ads.max.MaxPubMediationAdapter;
import io.pelvator.ads.open.interstitial.PubInterstitialAd;
import io.pelvator.ads.open.interstitial.PubInterstitialAdListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The load side of the ad SDK against the local exchange stand-in, entered as MAX enters it. */
@RunWith(RobolectricTestRunner.class)
public class PubAdSdkLoadTest {
    /**
     * Records the config, bid, event, error and tracking requests it received; its configAvailable
     * and acceptEvents flags let a test make it refuse.
     */
    private AdExchangeServer exchange;
    private Activity activity;
    private final List<String> completions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        exchange = AdExchangeServer.start();
        // Set before any initialization, so the SDK's config and error requests reach this test's
        // server.
        System.setProperty("pelvator.config.base", exchange.base + "/config/");
        System.setProperty("pelvator.error.base", exchange.base + "/err/");
        // each test starts the SDK afresh: the MAX init manager and the SDK state are process-wide
        Field initManager = MaxPubInitManager.class.getDeclaredField("sInstance");
        initManager.setAccessible(true);
        initManager.set(null, null);
        AdSdkManager.instance = null;
        ConfigHolder.getInstance().configLoaded = false;
        // The guard skips the delete while no database is open; the delete keeps rows from an
        // earlier test out of later queue checks.
        if (AdxDatabaseHelper.getInstance().getDatabase() != null) {
            AdxDatabaseHelper.getInstance().getDatabase().delete("pub_adx_event_table", null, null);
        }
        // initialize reads this field, so a test can set it to null to reach the missing-activity
        // failure.
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        exchange.stop();
    }

    /**
     * Runs one adapter initialization with the given server bundle and privacy flags and the
     * current activity field; isDoNotSell is always null and the custom parameters are empty; each
     * completion appends "status message" to completions.
     */
    private void initialize(Bundle server, Boolean consent, Boolean ageRestricted) {
        MaxAdapterInitializationParameters parameters = new MaxAdapterInitializationParameters() {
            public Boolean hasUserConsent() { return consent; }
            public Boolean isDoNotSell() { return null; }
            public Boolean isAgeRestrictedUser() { return ageRestricted; }
            public Bundle getServerParameters() { return server; }
            public Bundle getCustomParameters() { return new Bundle(); }
        };
        new MaxPubMediationAdapter(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication())).initialize(parameters, activity,
                (status, message) -> completions.add(status + " " + message));
    }

    private void initialize() {
        Bundle server = new Bundle();
        server.putString("app_id", "app-1");
        initialize(server, true, false);
    }

    /**
     * Alternates idling the main looper by 50 ms and sleeping 25 ms, for at most 200 rounds, so
     * results posted back from background threads get run; fails with the given text if the
     * condition still does not hold.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void initThroughTheAdapterSucceedsAndFetchesTheConfig() throws Exception {
        MaxPubMediationAdapter adapter = new MaxPubMediationAdapter(AppLovinSdk.getInstance(activity));
        // Each bad call adds one failure, so indexes 0, 1 and 2 match null parameters, a bundle
        // without app_id and a null activity; a success carries an empty message, hence the
        // trailing space.
        adapter.initialize(null, activity, (status, message) -> completions.add(status + " " + message));
        assertEquals("INITIALIZED_FAILURE MaxAdapterInitializationParameters is null", completions.get(0));
        initialize(new Bundle(), true, false);
        assertEquals("INITIALIZED_FAILURE appId is Empty", completions.get(1));
        Activity none = activity;
        activity = null;
        initialize();
        activity = none;
        assertEquals("INITIALIZED_FAILURE activity is null", completions.get(2));

        initialize();
        assertEquals("INITIALIZED_SUCCESS ", completions.get(3));
        await("config fetched", () -> ConfigHolder.getInstance().configLoaded);
        // a later adapter instance hears at once that the SDK is up
        initialize();
        assertEquals("INITIALIZED_SUCCESS ", completions.get(4));
        // The key must be the MD5 of deviceUuid, appId, appVer, the fixed string, timestamp,
        // conVer and "Android" joined in that order; changing the order or any part breaks the
        // match.
        JSONObject request = exchange.configRequests.get(0);
        assertEquals("app-1", request.getString("appId"));
        assertEquals(AdSdkManager.getInstance().appKey, request.getString("deviceUuid"));
        assertEquals(Md5Utils.md5(request.getString("deviceUuid") + "app-1" + request.getString("appVer")
                + "6.0.0.22" + request.getString("timestamp") + request.getString("conVer") + "Android"), request.getString("key"));
    }

    @Test
    public void privacyFlagsStopTheAdvertisingIdCollection() {
        Bundle server = new Bundle();
        server.putString("app_id", "app-1");
        // Consent false and age-restricted true make the SDK set coppa and clear gdprConsent,
        // after which refreshGaid blanks an advertising id that was already set.
        initialize(server, false, true);
        assertTrue(AdSdkManager.getInstance().coppa);
        assertFalse(AdSdkManager.getInstance().gdprConsent);
        DeviceInfo device = new DeviceInfo();
        device.gaid = "kept";
        device.refreshGaid(activity);
        assertEquals("", device.gaid);
    }

    @Test
    public void fetchedConfigIsKeptAndReusedWhenTheExchangeFails() throws Exception {
        initialize();
        await("config fetched", () -> ConfigHolder.getInstance().configLoaded);
        assertNotNull(ConfigHolder.getInstance().getSlot("inter-1", 4));
        assertNull(ConfigHolder.getInstance().getSlot("inter-1", 3));
        assertEquals(exchange.base + "/report/app-1/", ConfigHolder.getInstance().reportUrl);

        // With the server refusing config and the in-memory slots cleared, loadConfig(null) still
        // marks the config loaded at once and inter-1 is found again, so the slot comes from the
        // config fetched before.
        exchange.configAvailable = false;
        ConfigHolder.getInstance().configLoaded = false;
        ConfigHolder.getInstance().slots = null;
        ConfigUtils.loadConfig(null);
        assertTrue(ConfigHolder.getInstance().configLoaded);
        assertNotNull(ConfigHolder.getInstance().getSlot("inter-1", 4));
    }

    /**
     * Returns the listener's records once the first callback arrives; a load records the eCPM
     * times 100, rounded, so an eCPM of 0.51 gives "loaded 51".
     */
    private List<String> loadInterstitial(String placementId) throws Exception {
        List<String> heard = new ArrayList<>();
        PubInterstitialAd ad = new PubInterstitialAd(activity, placementId);
        ad.setInterstitialListener(new PubInterstitialAdListener() {
            public void onAdLoaded(PubAdInfo info) { heard.add("loaded " + Math.round(info.getEcpm() * 100)); }
            public void onAdLoadFailed(PubAdError error) { heard.add("failed " + error.getCode()); }
            public void onAdShowFailed(PubAdError error) { heard.add("show failed"); }
            public void onAdImpression() { heard.add("impression"); }
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdClosed() { heard.add("closed"); }
        });
        ad.loadAd();
        await("load ended", () -> !heard.isEmpty());
        return heard;
    }

    @Test
    public void bidRequestForTheSlotAndNoFill() throws Exception {
        Bundle server = new Bundle();
        server.putString("app_id", "app-1");
        // These privacy flags must appear in the bid request as regs.coppa 1 and regs.ext.gdpr 1.
        initialize(server, false, true);
        await("config fetched", () -> ConfigHolder.getInstance().configLoaded);

        List<String> heard = loadInterstitial("inter-1");
        JSONObject request = exchange.bidRequests.get(0);
        JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        assertEquals("inter-1", imp.getString("tagid"));
        assertEquals(320, imp.getJSONObject("banner").getInt("w"));
        assertEquals(1, request.getJSONObject("regs").getInt("coppa"));
        assertEquals(1, request.getJSONObject("regs").getJSONObject("ext").getInt("gdpr"));
        assertEquals("loaded 51", heard.get(0));

        // A placement the exchange leaves unfilled ends in onAdLoadFailed with code 4000 instead
        // of a load.
        assertEquals("failed 4000", loadInterstitial("inter-nofill").get(0));
    }

    /**
     * True when any queued event of type 6 has the given text anywhere in its stored event string.
     */
    private static boolean queued(String actType) {
        for (Object event : AdEventDatabase.getInstance().queryAdEvents(6)) {
            if (((SdkEvent) event).eventString.contains(actType)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsAreQueuedUploadedAndDeleted() throws Exception {
        initialize();
        await("config fetched", () -> ConfigHolder.getInstance().configLoaded);
        // While events are refused the row stays queued; the fixed 500 ms sleep gives the
        // background upload time to fail before the check.
        exchange.acceptEvents = false;
        EventUploader.uploadEvent(new JSONObject().put("actType", "testEvent"), 6);
        Thread.sleep(500);
        assertTrue("refused: kept", queued("testEvent"));

        exchange.acceptEvents = true;
        // Once events are accepted, uploading type 6 sends the row and then deletes it, and the
        // two awaits check this in that order.
        EventSendState.uploadAll(6);
        await("event uploaded", () -> exchange.events.stream().anyMatch(e -> "testEvent".equals(e.optString("actType"))));
        await("rows deleted", () -> !queued("testEvent"));
    }

    @Test
    public void trackingUrlsAreFetchedAndOldOnesDropped() throws Exception {
        initialize();
        await("config fetched", () -> ConfigHolder.getInstance().configLoaded);
        // A tracker dated eight days back is never fetched, yet the queue still empties, so rows
        // that old are dropped instead of sent.
        AdxDatabaseHelper.getInstance().addAdEvent(new AdEvent("old", exchange.base + "/track/old", "imp",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
        TrackingUtils.addTrackingEvent(exchange.base + "/track/win?price=1.5", "nurl");
        await("tracker fetched", () -> exchange.trackingHits.contains("/track/win?price=1.5"));
        await("queue emptied", () -> AdxDatabaseHelper.getInstance().queryAdEvents().isEmpty());
        assertFalse(exchange.trackingHits.contains("/track/old"));
        // each fetch is reported as a net event, under its URL without the query
        TrackingUtils.addTrackingEvent(exchange.base + "/track/imp", "imp");
        await("fetch reported", () -> exchange.events.stream().anyMatch(e -> "net".equals(e.optString("actType"))
                && (exchange.base + "/track/imp").equals(e.optString("url"))));
    }

    @Test
    public void caughtExceptionsAreReportedToTheErrorUrl() throws Exception {
        initialize();
        await("config fetched", () -> ConfigHolder.getInstance().configLoaded);
        // The report reaches the error base URL set in setUp, tagged msgType "e" with the app id
        // given at initialization; it arrives asynchronously, hence the await.
        CrashHandler.reportException(new IllegalStateException("stand-in failure"));
        await("error reported", () -> exchange.errors.stream().anyMatch(e -> e.optString("msg").contains("stand-in failure")));
        JSONObject error = exchange.errors.stream().filter(e -> e.optString("msg").contains("stand-in failure")).findFirst().get();
        assertEquals("e", error.getString("msgType"));
        assertEquals("app-1", error.getString("appId"));
    }
}
