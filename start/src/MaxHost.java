// The start's AppLovin MAX host part (README "The start"): MAX is not served, so this creates the
// ad SDK's adapter with the AppLovin stand-in's AppLovinSdk and calls it as MAX does, with
// parameter objects of its own and listeners that print each callback; the splash lines use the
// SDK's public PubSplashAd. The SDK talks to the ad-exchange stand-in, started here on 127.0.0.1.
import adexchange.AdExchangeServer;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import io.pelvator.ads.ex.PubAdInfo;
import io.pelvator.ads.max.MaxPubMediationAdapter;
import io.pelvator.ads.open.splash.PubSplashAd;
import io.pelvator.ads.open.splash.PubSplashAdListener;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Holds one adapter, one listener and at most one splash ad for the whole run; AppStart creates it
 * on the first adapter or splash line.
 */
final class MaxHost {
    private final Activity activity;
    private final MaxPubMediationAdapter adapter;
    /**
     * One proxy implements all four listener interfaces, so it can be cast to whichever one a call
     * needs.
     */
    private final Object listener; // all four MAX format listeners: prints each callback
    private PubSplashAd splash;
    /**
     * The view that place last added to the content frame, so the next one can replace it.
     */
    private View placed;

    MaxHost(Activity activity) throws IOException {
        this.activity = activity;
        // The server starts and both properties are set before the adapter is created.
        AdExchangeServer exchange = AdExchangeServer.start();
        System.setProperty("pelvator.config.base", exchange.base + "/config/");
        System.setProperty("pelvator.error.base", exchange.base + "/err/");
        System.out.println("  ad exchange stand-in at " + exchange.base);
        adapter = new MaxPubMediationAdapter(AppLovinSdk.getInstance(activity));
        listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MaxInterstitialAdapterListener.class,
                MaxRewardedAdapterListener.class, MaxAdViewAdapterListener.class, MaxNativeAdAdapterListener.class},
                (proxy, method, args) -> {
                    // Prints the method name, then each argument through describe, after one space
                    // and separated by commas.
                    System.out.println("  [MAX] " + method.getName() + (args == null ? "" : Arrays.stream(args)
                            .map(MaxHost::describe).collect(Collectors.joining(", ", " ", ""))));
                    // A loaded ad view is shown straight away.
                    if (method.getName().equals("onAdViewAdLoaded")) place((View) args[0]);
                    // MAX binds a loaded native ad into its view afterwards, when the app shows it
                    if (method.getName().equals("onNativeAdLoaded")) content().post(() -> place(bind((MaxNativeAd) args[0])));
                    return null;
                });
    }

    /** An adapter or splash line: its words after the first. */
    void call(String line, String[] args) {
        // The placement is the third word if there is one, otherwise the second: "load
        // interstitial P1" gives P1, and "load P2" for splash gives P2.
        String placement = args.length > 2 ? args[2] : args.length > 1 ? args[1] : "";
        MaxAdapterResponseParameters parameters = () -> placement;
        // For adapter load and show, the second word is the format and becomes part of the switch
        // key, as in "adapter load banner".
        boolean format = line.equals("adapter") && (args[0].equals("load") || args[0].equals("show"));
        switch (line + " " + args[0] + (format && args.length > 1 ? " " + args[1] : "")) {
            case "adapter init":
                System.out.println("  adapter " + adapter.getAdapterVersion() + ", SDK " + adapter.getSdkVersion());
                // The placement word is sent as the app id in the server parameters.
                adapter.initialize(initParameters(placement), activity, (status, message) ->
                        System.out.println("  [MAX] onCompletion " + status + " " + message));
                return;
            case "adapter load interstitial": adapter.loadInterstitialAd(parameters, activity, (MaxInterstitialAdapterListener) listener); return;
            case "adapter load rewarded": adapter.loadRewardedAd(parameters, activity, (MaxRewardedAdapterListener) listener); return;
            case "adapter load banner": adapter.loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, (MaxAdViewAdapterListener) listener); return;
            case "adapter load native": adapter.loadNativeAd(parameters, activity, (MaxNativeAdAdapterListener) listener); return;
            case "adapter show interstitial": adapter.showInterstitialAd(parameters, activity, (MaxInterstitialAdapterListener) listener); return;
            case "adapter show rewarded": adapter.showRewardedAd(parameters, activity, (MaxRewardedAdapterListener) listener); return;
            case "adapter destroy": adapter.onDestroy(); return;
            case "splash load":
                // Each load makes a new splash ad that replaces the earlier one.
                splash = new PubSplashAd(activity, placement);
                splash.setSplashListener((PubSplashAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {PubSplashAdListener.class}, (proxy, method, a) -> {
                            // Prints only the first callback argument, if there is one.
                            System.out.println("  [splash] " + method.getName() + (a == null ? "" : " " + describe(a[0])));
                            return null;
                        }));
                splash.loadAd();
                return;
            case "splash show":
                // The splash is shown in the game activity's content frame.
                if (splash != null) splash.show(activity, content());
                else System.out.println("  no splash loaded");
                return;
            default: System.out.println("  unknown line: " + line + " " + String.join(" ", args));
        }
    }

    /**
     * Consent is given, with do-not-sell and age restriction off; each call returns a new, empty
     * custom bundle.
     */
    private static MaxAdapterInitializationParameters initParameters(String appId) {
        Bundle server = new Bundle();
        server.putString("app_id", appId);
        return new MaxAdapterInitializationParameters() {
            public Boolean hasUserConsent() { return true; }
            public Boolean isDoNotSell() { return false; }
            public Boolean isAgeRestrictedUser() { return false; }
            public Bundle getServerParameters() { return server; }
            public Bundle getCustomParameters() { return new Bundle(); }
        };
    }

    /** MAX binds a native ad into its native ad view, as the app's layout asks. */
    private MaxNativeAdView bind(MaxNativeAd ad) {
        // Fills the text fields, takes the icon's drawable only when an icon exists, and then
        // prepares the view for interaction.
        MaxNativeAdView view = new MaxNativeAdView(activity);
        view.getTitleTextView().setText(ad.getTitle());
        view.getAdvertiserTextView().setText(ad.getAdvertiser());
        view.getBodyTextView().setText(ad.getBody());
        view.getCallToActionButton().setText(ad.getCallToAction());
        if (ad.getIcon() != null) view.getIconImageView().setImageDrawable(((android.widget.ImageView) ad.getIcon()).getDrawable());
        ad.prepareViewForInteraction(view);
        return view;
    }

    /** Shows a view in the game's activity, as MAX's ad view would be, in place of the one shown before. */
    private void place(View view) {
        // The view is detached from any current parent first, because an Android view can have
        // only one parent.
        if (placed != null) content().removeView(placed);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        content().addView(placed = view);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Ad info shows its ecpm, a reward its amount and label, a native ad its fields, and a view
     * its class and first child; anything else goes through String.valueOf.
     */
    private static String describe(Object o) {
        if (o instanceof PubAdInfo) return "ecpm " + ((PubAdInfo) o).getEcpm();
        if (o instanceof MaxReward) return "reward " + ((MaxReward) o).getAmount() + " '" + ((MaxReward) o).getLabel() + "'";
        if (o instanceof MaxNativeAd) {
            MaxNativeAd ad = (MaxNativeAd) o;
            return "title '" + ad.getTitle() + "', advertiser '" + ad.getAdvertiser() + "', body '" + ad.getBody() + "', call to action '"
                    + ad.getCallToAction() + "', icon " + name(ad.getIcon()) + ", media " + name(ad.getMediaView());
        }
        if (o instanceof View) return name(o) + " holding " + (o instanceof ViewGroup && ((ViewGroup) o).getChildCount() > 0
                ? name(((ViewGroup) o).getChildAt(0)) : "nothing");
        return String.valueOf(o);
    }

    /**
     * The simple class name, or "none" for null.
     */
    private static String name(Object o) {
        return o == null ? "none" : o.getClass().getSimpleName();
    }
}
