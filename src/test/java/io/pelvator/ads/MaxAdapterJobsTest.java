/*
 * Runs each ad format the way MAX would call it. Before each test it starts a local exchange
 * server and points the config and error endpoints at it. It resets the init manager, SDK
 * singleton, config flag and event table, then initializes the adapter and waits for config. One
 * proxy implementing four MAX listener interfaces writes every callback name, plus any error code,
 * into a shared log. Each test then drives load, show, click and close through the adapter or the
 * splash API, advancing Robolectric's looper. It checks the ordered callback log and the tracking
 * paths the exchange received.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adexchange.AdExchangeServer;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import io.pelvator.ads.api.interstitial.CustomInterstitialActivity;
import io.pelvator.ads.api.reward.RewardVideoActivity;
import io.pelvator.ads.max.MaxPubInitManager;
import io.pelvator.ads.max.MaxPubMediationAdapter;
import io.pelvator.ads.open.splash.PubSplashAd;
import io.pelvator.ads.open.splash.PubSplashAdListener;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Each ad format from load to close, entered as AppLovin MAX enters the SDK: through its adapter. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdapterJobsTest {
    /**
     * Local server that serves config, bids and creatives and records tracking hits and posted
     * events. It is started per test and stopped in tearDown.
     */
    private AdExchangeServer exchange;
    private Activity game;
    private MaxPubMediationAdapter adapter;
    /**
     * Callbacks can arrive on SDK worker threads while the test thread reads the list, so a
     * copy-on-write list keeps iteration and contains() from racing with add().
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Object max; // the four MAX format listeners: each callback recorded by name

    @Before
    public void setUp() throws Exception {
        // Must run before initialization so that config and error reports go to this server
        // instead of any remote host.
        exchange = AdExchangeServer.start();
        System.setProperty("pelvator.config.base", exchange.base + "/config/");
        System.setProperty("pelvator.error.base", exchange.base + "/err/");
        // The init manager singleton is cleared through reflection, along with the SDK instance
        // and config flag. Each test then performs a full initialization instead of reusing state
        // from an earlier one.
        Field initManager = MaxPubInitManager.class.getDeclaredField("sInstance");
        initManager.setAccessible(true);
        initManager.set(null, null);
        AdSdkManager.instance = null;
        ConfigHolder.getInstance().configLoaded = false;
        if (AdxDatabaseHelper.getInstance().getDatabase() != null) {
            // Clears stored events so the exchange sees only this test's events.
            AdxDatabaseHelper.getInstance().getDatabase().delete("pub_adx_event_table", null, null);
        }
        // Every media source reports a 15000 ms duration with no preparation delay. The rewarded
        // test's countdown and quartile timing depend on this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Each call is recorded as its method name; when the first argument is a MaxAdapterError
        // its code is appended after a space. For example, a load failure with code 4000 becomes
        // "onInterstitialAdLoadFailed 4000". The handler returns add()'s boolean, which is ignored
        // for these void callbacks.
        max = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MaxInterstitialAdapterListener.class,
                MaxRewardedAdapterListener.class, MaxAdViewAdapterListener.class, MaxNativeAdAdapterListener.class},
                (proxy, method, args) -> heard.add(method.getName()
                        + (args != null && args[0] instanceof MaxAdapterError ? " " + ((MaxAdapterError) args[0]).getCode() : "")));
        adapter = new MaxPubMediationAdapter(AppLovinSdk.getInstance(game));
        Bundle server = new Bundle();
        // app_id is the one server parameter the adapter is given.
        server.putString("app_id", "app-1");
        adapter.initialize(new MaxAdapterInitializationParameters() {
            public Boolean hasUserConsent() { return true; }
            public Boolean isDoNotSell() { return false; }
            public Boolean isAgeRestrictedUser() { return false; }
            public Bundle getServerParameters() { return server; }
            public Bundle getCustomParameters() { return new Bundle(); }
        }, game, (status, message) -> heard.add(status.name()));
        await(() -> ConfigHolder.getInstance().configLoaded);
        // The log is emptied after initialization so each test's expected list starts with its own
        // first callback.
        heard.clear();
    }

    @After
    public void tearDown() {
        exchange.stop();
    }

    /**
     * Polls up to 200 rounds. Each round advances the main looper by 50 ms of virtual time and
     * sleeps 25 ms of real time so background threads can finish. That bounds the wait to about 10
     * s virtual and 5 s real. On timeout the message shows the callback log and tracking hits.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(heard + " " + exchange.trackingHits, done.getAsBoolean());
    }

    private void awaitHeard(String callback) throws InterruptedException {
        await(() -> heard.contains(callback));
    }

    private void awaitTracked(String path) throws InterruptedException {
        await(() -> exchange.trackingHits.contains(path));
    }

    /** The activity the SDK started, brought to the foreground as Android would. */
    private <T extends Activity> ActivityController<T> launched(Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, the root included, or
     * null when none matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The user taps the link of an HTML creative (Robolectric renders no HTML). */
    private void tapLink(View ad, String tagId) {
        WebView page = find(ad, WebView.class);
        // The landing URL points under /track/<tagId>/, so the exchange records the tap and the
        // started intent can be checked against the same path.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, exchange.base + "/track/" + tagId + "/landing");
        // Runs the main-thread work the click posts, such as starting the landing activity.
        ShadowLooper.idleMainLooper();
    }

    private void close(ActivityController<?> shown) {
        // The close click must already have finished the activity; destroying it then runs the
        // rest of the lifecycle and its posted work.
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void interstitialLoadsShowsIsClickedAndHidden() throws Exception {
        adapter.loadInterstitialAd(() -> "inter-1", game, (MaxInterstitialAdapterListener) max);
        awaitHeard("onInterstitialAdLoaded");
        adapter.showInterstitialAd(() -> "inter-1", game, (MaxInterstitialAdapterListener) max);
        // The win notice is expected once show is called, before the activity is built, and it
        // carries the price.
        awaitTracked("/track/inter-1/win?price=0.51");
        ActivityController<CustomInterstitialActivity> shown = launched(CustomInterstitialActivity.class);
        // The impression is tracked only after the interstitial activity is actually on screen.
        awaitTracked("/track/inter-1/imp");

        tapLink(shown.get().getWindow().getDecorView(), "inter-1");
        Intent landing = shadowOf(shown.get()).getNextStartedActivity();
        assertEquals(exchange.base + "/track/inter-1/landing", landing.getDataString());
        shown.get().findViewById(R.id.p_ad_close).performClick();
        close(shown);
        awaitHeard("onInterstitialAdHidden");
        assertEquals("[onInterstitialAdLoaded, onInterstitialAdDisplayed, onInterstitialAdClicked, onInterstitialAdHidden]",
                heard.toString());
    }

    @Test
    public void rewardedVideoPlaysToTheRewardThenCloses() throws Exception {
        adapter.loadRewardedAd(() -> "reward-1", game, (MaxRewardedAdapterListener) max);
        awaitHeard("onRewardedAdLoaded");
        adapter.showRewardedAd(() -> "reward-1", game, (MaxRewardedAdapterListener) max);
        ActivityController<RewardVideoActivity> shown = launched(RewardVideoActivity.class);
        TextureView surface = find(shown.get().getWindow().getDecorView(), TextureView.class);
        // Robolectric creates no surface, so the listener is called directly to start playback on
        // a 320x480 texture.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 480);
        View closeButton = shown.get().findViewById(R.id.p_ad_close);
        // After 2.1 s of a 15 s video, the close button is still hidden. The countdown reads 12 or
        // 13, depending on how the remaining 12.9 s is rounded. The regex allows one number, 12 or
        // 13, with only non-digits around it.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, closeButton.getVisibility());
        assertTrue(((TextView) shown.get().findViewById(R.id.p_left_time)).getText().toString().matches("\\D*1[23]\\D*"));

        // Another 14 s passes the end of the 15 s video. That fires every quartile tracker,
        // completes the ad, grants the reward and shows the close button.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        for (String mark : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            awaitTracked("/track/reward-1/" + mark);
        }
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        closeButton.performClick();
        close(shown);
        awaitHeard("onRewardedAdHidden");
        assertEquals("[onRewardedAdLoaded, onRewardedAdDisplayed, onUserRewarded, onRewardedAdHidden]", heard.toString());
    }

    @Test
    public void bannerViewHoldsTheCreativeIsDisplayedAndClicked() throws Exception {
        // A one-element array lets the proxy lambda hand the loaded view back to the test.
        View[] banner = new View[1];
        adapter.loadAdViewAd(() -> "banner-1", MaxAdFormat.BANNER, game, (MaxAdViewAdapterListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MaxAdViewAdapterListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdViewAdLoaded")) banner[0] = (View) args[0];
                    heard.add(method.getName());
                    return null;
                }));
        awaitHeard("onAdViewAdLoaded");
        // The creative is hosted in the SDK's own WebView subclass.
        assertTrue(find(banner[0], WebView.class) instanceof PubWebView);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(banner[0]);
        awaitHeard("onAdViewAdDisplayed");
        tapLink(banner[0], "banner-1");
        assertEquals("[onAdViewAdLoaded, onAdViewAdDisplayed, onAdViewAdClicked]", heard.toString());
        assertEquals(exchange.base + "/track/banner-1/landing", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void nativeAdCarriesItsAssetsAndCountsImpressionAndClick() throws Exception {
        MaxNativeAd[] loaded = new MaxNativeAd[1];
        adapter.loadNativeAd(() -> "native-1", game, (MaxNativeAdAdapterListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MaxNativeAdAdapterListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onNativeAdLoaded")) loaded[0] = (MaxNativeAd) args[0];
                    heard.add(method.getName());
                    return null;
                }));
        awaitHeard("onNativeAdLoaded");
        MaxNativeAd ad = loaded[0];
        // The four text assets are joined with "|" so that one assertion covers all of them.
        assertEquals("Stand-in word game|Stand-in advertiser|A native ad served by the local exchange stand-in.|Install",
                ad.getTitle() + "|" + ad.getAdvertiser() + "|" + ad.getBody() + "|" + ad.getCallToAction());
        assertTrue(ad.getIcon() != null && ad.getMediaView() instanceof NativeAdContainer);

        MaxNativeAdView view = new MaxNativeAdView(game);
        view.getCallToActionButton().setText(ad.getCallToAction());
        // Binds the SDK's click handling to the MAX view's call-to-action button. Attaching the
        // view afterwards produces the displayed callback.
        ad.prepareViewForInteraction(view);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(view);
        awaitHeard("onNativeAdDisplayed");
        view.getCallToActionButton().performClick();
        awaitHeard("onNativeAdClicked");
        // The native click must also reach the exchange under its own native-click path.
        awaitTracked("/track/native-1/native-click");
        assertEquals("[onNativeAdLoaded, onNativeAdDisplayed, onNativeAdClicked]", heard.toString());
    }

    @Test
    public void splashShowsInTheContainerCountsDownAndIsSkipped() throws Exception {
        // The splash ad is driven through its own API and listener rather than through the
        // adapter.
        PubSplashAd splash = new PubSplashAd(game, "splash-1");
        splash.setSplashListener((PubSplashAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PubSplashAdListener.class}, (proxy, method, args) -> heard.add(method.getName())));
        splash.loadAd();
        awaitHeard("onAdLoaded");
        FrameLayout container = new FrameLayout(game);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(container);
        splash.show(game, container);
        awaitHeard("onAdImpression");
        TextView countdown = container.findViewById(R.id.p_left_time);
        String first = countdown.getText().toString();
        // One second of looper time must change the countdown text, which shows the timer ticks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(first + " then " + countdown.getText(), !first.equals(countdown.getText().toString()));

        // Tapping the countdown view skips the ad, so only a close follows the impression.
        container.findViewById(R.id.p_customTimeView).performClick();
        awaitHeard("onAdClosed");
        assertEquals("[onAdLoaded, onAdImpression, onAdClosed]", heard.toString());
    }

    @Test
    public void noFillAndUnknownPlacementFailTheLoadWithTheSdkError() throws Exception {
        adapter.loadInterstitialAd(() -> "inter-nofill", game, (MaxInterstitialAdapterListener) max);
        // No fill and an unknown placement each report a different SDK error code through the MAX
        // error.
        awaitHeard("onInterstitialAdLoadFailed 4000");
        adapter.loadRewardedAd(() -> "no-such-placement", game, (MaxRewardedAdapterListener) max);
        awaitHeard("onRewardedAdLoadFailed 3999");
        adapter.loadAdViewAd(() -> "", MaxAdFormat.BANNER, game, (MaxAdViewAdapterListener) max);
        // An empty ad unit is read right away without waiting, so it must fail synchronously
        // inside loadAdViewAd, as the third entry.
        assertEquals("onAdViewAdLoadFailed " + MaxAdapterError.INVALID_CONFIGURATION.getCode(), heard.get(2));
    }

    @Test
    public void eventsAndTrackersReachTheExchange() throws Exception {
        adapter.loadAdViewAd(() -> "banner-1", MaxAdFormat.BANNER, game, (MaxAdViewAdapterListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MaxAdViewAdapterListener.class}, (proxy, method, args) -> {
                    // The banner is attached as soon as it loads, so the displayed callback
                    // follows without further steps.
                    if (method.getName().equals("onAdViewAdLoaded")) ((ViewGroup) game.findViewById(android.R.id.content)).addView((View) args[0]);
                    return heard.add(method.getName());
                }));
        awaitHeard("onAdViewAdDisplayed");
        // tapLink searches from the content root, so it reaches the banner's WebView inside.
        tapLink(game.findViewById(android.R.id.content), "banner-1");
        PubSplashAd splash = new PubSplashAd(game, "splash-1");
        splash.loadAd();
        await(splash::isReady);
        // Reporting a lost bid on the ready splash must send its loss notice with a reason.
        splash.notifyBidLoss();

        for (String path : new String[] {"banner-1/win?price=0.51", "banner-1/imp", "banner-1/bill?price=0.51&cur=USD",
                "banner-1/click", "splash-1/loss?reason=102"}) {
            awaitTracked("/track/" + path);
        }
        for (String event : new String[] {"appinit", "appReq", "platReq", "platFill", "platShow", "plaImp", "platClk", "platBid"}) {
            // Each event type must reach the exchange from a slot other than splash-1, so the
            // banner flow alone has to produce them.
            await(() -> exchange.events.stream().anyMatch(e -> e.optString("actType").equals(event) && !e.optString("slotId").equals("splash-1")));
        }
    }

    @Test
    public void adapterMetaAndDestroy() throws Exception {
        assertEquals("2.0.0.2", adapter.getAdapterVersion());
        assertEquals("6.0.0.22", adapter.getSdkVersion());
        // Signal collection with null parameters and a listener that overrides nothing must return
        // without throwing.
        adapter.collectSignal(null, game, new MaxSignalCollectionListener() { });
        adapter.loadInterstitialAd(() -> "inter-1", game, (MaxInterstitialAdapterListener) max);
        awaitHeard("onInterstitialAdLoaded");
        // After onDestroy, a loaded ad can no longer be shown. The show fails with AD_NOT_READY,
        // and no activity is started.
        adapter.onDestroy();
        adapter.showInterstitialAd(() -> "inter-1", game, (MaxInterstitialAdapterListener) max);
        assertEquals("[onInterstitialAdLoaded, onInterstitialAdDisplayFailed " + MaxAdapterError.AD_NOT_READY.getCode() + "]", heard.toString());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}
