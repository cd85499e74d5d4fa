/*
 * Bridges AppLovin MAX mediation to the Pub ad SDK for interstitial, rewarded, banner and native
 * ads, while app-open calls go to the MediationAdapterBase defaults. Each load method reads the
 * third-party placement id and destroys any earlier Pub ad of that format held in a field. It then
 * attaches a listener that turns Pub callbacks into MAX listener calls and starts loading. The
 * matching show method uses the same field. One instance holds at most one ad per format in four
 * fields, which onDestroy releases, and Pub's string error codes become MAX int codes through
 * transferInt.
 */
package io.pelvator.ads.max;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxAppOpenAdapter;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxNativeAdAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.MaxSignalProvider;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;
import io.pelvator.ads.ex.NativeAdInfo;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;
import io.pelvator.ads.open.banner.PubBannerAd;
import io.pelvator.ads.open.banner.PubBannerAdListener;
import io.pelvator.ads.open.init.PubAdSDK;
import io.pelvator.ads.open.interstitial.PubInterstitialAd;
import io.pelvator.ads.open.interstitial.PubInterstitialAdListener;
import io.pelvator.ads.open.nativead.PubNativeAd;
import io.pelvator.ads.open.nativead.PubNativeAdListener;
import io.pelvator.ads.open.reward.PubRewardAdListener;
import io.pelvator.ads.open.reward.PubRewardVideoAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the MAX adapter interfaces for each supported format; the app-open methods only defer
 * to the base class, and signal collection does nothing.
 */
public class MaxPubMediationAdapter extends MediationAdapterBase implements MaxSignalProvider,
        MaxInterstitialAdapter, MaxAppOpenAdapter, MaxRewardedAdapter, MaxAdViewAdapter, MaxNativeAdAdapter {

    /**
     * The current ad of each format, set by the load methods and read by the show methods and
     * callbacks. A new load of the same format destroys and replaces it, and onDestroy clears all
     * four.
     */
    private PubInterstitialAd pubInterstitialAd;
    private PubRewardVideoAd pubRewardVideoAd;
    private PubNativeAd pubNativeAd;
    private PubBannerAd pubBannerAd;

    /**
     * Turns a Pub error code string into the int that MAX errors need: "1001" gives 1001, while a
     * null, empty or non-numeric code such as "E12" is caught, logged and gives 0.
     */
    private int transferInt(String value) {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(value);
        } catch (Exception e) {
            PubLogMax.e("MaxPubMediationAdapter transferInt" + e.getMessage());
        }
        return intValue;
    }

    public MaxPubMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, MaxAdapter.OnCompletionListener onCompletionListener) {
        // Initialization is handed to the shared MaxPubInitManager singleton along with the
        // application context; any throwable is logged, so a failure here never reaches the caller
        // as an exception.
        try {
            MaxPubInitManager.getInstance().initialize(parameters, activity, getApplicationContext(), onCompletionListener);
        } catch (Throwable e) {
            PubLogMax.e("MaxPubMediationAdapter initialize Exception=" + e.getMessage());
        }
    }

    @Override
    public String getAdapterVersion() {
        PubLogMax.e("MaxPubMediationAdapter getAdapterVersion=2.0.0.2");
        return "2.0.0.2";
    }

    @Override
    public String getSdkVersion() {
        PubLogMax.e("MaxPubMediationAdaptergetSdkVersion=" + PubAdSDK.getSdkVersionName());
        // Reports the version of the Pub SDK itself, as distinct from the adapter version above.
        return PubAdSDK.getSdkVersionName();
    }

    @Override
    public void onDestroy() {

        PubLogMax.e("MaxPubMediationAdapter onDestroy");
        // Each format is torn down in its own try block, so a throwable while destroying one ad
        // still lets the others be released and their fields nulled.
        try {
            if (null != pubBannerAd) {
                pubBannerAd.destroy();
                pubBannerAd = null;
            }
        } catch (Throwable ignored) {
        }
        try {
            if (null != pubInterstitialAd) {
                // The listener is detached before destroy, so this adapter's MAX callbacks are no
                // longer attached to the ad being discarded.
                pubInterstitialAd.setInterstitialListener(null);
                pubInterstitialAd.destroy();
                pubInterstitialAd = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (pubRewardVideoAd != null) {
                pubRewardVideoAd.setRewardVideoListener(null);
                pubRewardVideoAd.destroy();
                pubRewardVideoAd = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (null != pubNativeAd) {
                pubNativeAd.destroy();

                pubNativeAd = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void collectSignal(MaxAdapterSignalCollectionParameters maxAdapterSignalCollectionParameters, Activity activity, MaxSignalCollectionListener maxSignalCollectionListener) {

    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        PubLogMax.e("loadInterstitialAd ");
        try {
            // The placement id from MAX's third-party config selects the Pub ad unit. An empty or
            // null id fails at once with INVALID_CONFIGURATION, before any earlier ad is touched.
            final String placementId = parameters.getThirdPartyAdPlacementId();
            if (TextUtils.isEmpty(placementId)) {
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
                return;
            }

            // Only one interstitial is held, so a previous one is unhooked and destroyed before
            // the new one replaces it in the field.
            if (pubInterstitialAd != null) {
                pubInterstitialAd.setInterstitialListener(null);
                pubInterstitialAd.destroy();
                pubInterstitialAd = null;

            }

            // Each load builds a fresh listener that captures this call's MAX listener, so events
            // from this ad go to the request that created it.
            PubInterstitialAdListener adsInterstitialAdListener = new PubInterstitialAdListener() {
                @Override
                public void onAdLoadFailed(PubAdError error) {
                    // A null error produces no MAX callback at all; otherwise a code of "204" with
                    // its description becomes MaxAdapterError(204, description).
                    if (error != null) {
                        PubLogMax.e("loadInterstitialAd onInterstitialAdLoadFailed " + error.getCode() + error.getDesc());
                        if (maxInterstitialAdapterListener != null) {
                            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(new MaxAdapterError(transferInt(error.getCode()), error.getDesc()));

                        }
                    }
                }

                @Override
                public void onAdLoaded(PubAdInfo adInfo) {
                    PubLogMax.e("loadInterstitialAd onInterstitialAdLoaded");
                    if (maxInterstitialAdapterListener != null) {
                        maxInterstitialAdapterListener.onInterstitialAdLoaded();
                    }
                }

                @Override
                public void onAdShowFailed(PubAdError error) {
                    // Display failures are wrapped in a catch, so an exception thrown by the MAX
                    // listener is printed rather than escaping this callback.
                    if (error != null) {
                        try {
                            PubLogMax.e("loadInterstitialAd onInterstitialAdDisplayFailed " + error.getCode() + error.getDesc());
                            if (maxInterstitialAdapterListener != null) {
                                maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(new MaxAdapterError(transferInt(error.getCode()), error.getDesc()));
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Pub's impression event is what MAX receives as displayed; hidden comes from
                // onAdClosed below.
                @Override
                public void onAdImpression() {
                    PubLogMax.e("loadInterstitialAd onInterstitialAdDisplayed");
                    if (maxInterstitialAdapterListener != null) {
                        maxInterstitialAdapterListener.onInterstitialAdDisplayed();
                    }
                }

                @Override
                public void onAdClicked() {
                    PubLogMax.e("loadInterstitialAd onInterstitialAdClicked");
                    if (maxInterstitialAdapterListener != null) {
                        maxInterstitialAdapterListener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    PubLogMax.e("loadInterstitialAd onInterstitialAdHidden");
                    if (maxInterstitialAdapterListener != null) {
                        maxInterstitialAdapterListener.onInterstitialAdHidden();
                    }
                }
            };
            // The listener is set before loadAd, so it is in place by the time loading starts.
            pubInterstitialAd = new PubInterstitialAd(activity, placementId);
            pubInterstitialAd.setInterstitialListener(adsInterstitialAdListener);
            pubInterstitialAd.loadAd();
            PubLogMax.e("MaxPubMediationAdapter loadAdInterstitial:" + placementId);
        } catch (Exception e) {
            // Any exception while setting up the load, including a null parameters object, is
            // reported as a load failure with the fixed code 40000 and the exception message.
            if (maxInterstitialAdapterListener != null) {
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(new MaxAdapterError(40000, e.getMessage()));
            }
            PubLogMax.e("MaxPubMediationAdapter loadAdInterstitial Exception=" + e.getMessage());
        }
    }

    @Override
    public void loadAppOpenAd(MaxAdapterResponseParameters parameters, Activity activity, MaxAppOpenAdapterListener listener) {
        // App-open ads are not served through Pub; this defers to the MediationAdapterBase
        // implementation and then logs.
        super.loadAppOpenAd(parameters, activity, listener);
        PubLogMax.e("MaxPubMediationAdapter loadAppOpenAd");
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        PubLogMax.e("loadRewardedAd");
        try {
            final String placementId = parameters.getThirdPartyAdPlacementId();
            if (TextUtils.isEmpty(placementId)) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
                return;
            }

            // The previous rewarded ad, if any, is destroyed and dropped, so the field holds only
            // the ad about to load.
            if (pubRewardVideoAd != null) {
                pubRewardVideoAd.destroy();
                pubRewardVideoAd = null;

            }

            // This listener's own hasGrantedReward flag links the reward event to the close event
            // of the same ad.
            PubRewardAdListener rewardAdListener = new PubRewardAdListener() {
                @Override
                public void onAdClicked() {
                    PubLogMax.e("loadRewardedAd onAdClicked");
                    if (maxRewardedAdapterListener != null) {
                        maxRewardedAdapterListener.onRewardedAdClicked();
                    }
                }

                @Override
                public void onAdLoadFailed(PubAdError error) {
                    // Forwards the failure with the code converted by transferInt and Pub's
                    // description as the message.
                    PubLogMax.e("loadRewardedAd  onRewardedVideoAdLoadError" + error.getCode() + error.getDesc());
                    if (maxRewardedAdapterListener != null) {
                        maxRewardedAdapterListener.onRewardedAdLoadFailed(new MaxAdapterError(transferInt(error.getCode()), error.getDesc()));
                    }
                }

                @Override
                public void onAdLoaded(PubAdInfo adInfo) {
                    PubLogMax.e("loadRewardedAd onRewardedVideoAdLoaded");
                    if (maxRewardedAdapterListener != null) {
                        maxRewardedAdapterListener.onRewardedAdLoaded();
                    }
                }

                @Override
                public void onAdPlayError(PubAdError error) {
                    // Playback errors are only logged; MAX hears about a display problem only
                    // through onAdShowFailed.
                    PubLogMax.e("loadRewardedAd onAdVideoPlayEnd" + (error != null ? error.getFullErrorInfo() : ""));
                }

                @Override
                public void onAdShowFailed(PubAdError error) {

                    PubLogMax.e("loadRewardedAd onAdVideoPlayEnd " + (error != null ? error.getFullErrorInfo() : ""));
                    if (maxRewardedAdapterListener != null && error != null) {
                        maxRewardedAdapterListener.onRewardedAdDisplayFailed(new MaxAdapterError(transferInt(error.getCode()), error.getDesc()));
                    }
                }

                // Set by onAdReward and read in onAdClosed. Each load creates a new listener, so a
                // reward earned on one ad never carries over to the next.
                private boolean hasGrantedReward;

                @Override
                public void onAdReward() {
                    hasGrantedReward = true;
                    PubLogMax.e("loadRewardedAd onAdReward");
                }

                @Override
                public void onAdImpression() {
                    PubLogMax.e("loadRewardedAd onRewardedVideoImpression");
                    if (maxRewardedAdapterListener != null) {

                        maxRewardedAdapterListener.onRewardedAdDisplayed();
                    }
                }

                @Override
                public void onAdClosed() {
                    PubLogMax.e("loadRewardedAd onAdClosed");
                    // The reward is delivered only at close, and only if Pub signalled it, and it
                    // is sent before onRewardedAdHidden. The MaxReward passed has amount 0 and an
                    // empty label.
                    if (hasGrantedReward) {
                        if (maxRewardedAdapterListener != null) {
                            maxRewardedAdapterListener.onUserRewarded(new MaxReward() {
                                @Override
                                public int getAmount() {
                                    return 0;
                                }

                                @Override
                                public String getLabel() {
                                    return "";
                                }
                            });
                        }
                    }
                    if (maxRewardedAdapterListener != null) {

                        maxRewardedAdapterListener.onRewardedAdHidden();
                    }
                }

                // The start and end of playback are only logged and trigger no MAX callback.
                @Override
                public void onAdVideoPlayEnd() {

                    PubLogMax.e("loadRewardedAd onAdVideoPlayEnd");
                }

                @Override
                public void onAdVideoPlayStart() {
                    PubLogMax.e("loadRewardedAd onRewardedVideoAdStart");
                }


            };

            pubRewardVideoAd = new PubRewardVideoAd(activity, placementId);
            pubRewardVideoAd.setRewardVideoListener(rewardAdListener);
            pubRewardVideoAd.loadAd();
            PubLogMax.e("loadRewardedAd:" + placementId);
        } catch (Exception e) {
            if (maxRewardedAdapterListener != null) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(new MaxAdapterError(40000, e.getMessage()));
            }
            PubLogMax.e("MaxPubMediationAdapter loadRewardedVideo Exception=" + e.getMessage());
        }
    }

    @Override
    public void showAppOpenAd(MaxAdapterResponseParameters parameters, Activity activity, MaxAppOpenAdapterListener listener) {
        // As with loading, showing app-open ads is left to the base class; this only logs
        // afterwards.
        super.showAppOpenAd(parameters, activity, listener);
        PubLogMax.e("MaxPubMediationAdapter showAppOpenAd");
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        try {
            PubLogMax.e("MaxPubMediationAdapter showRewardedAd " + (pubRewardVideoAd != null));

            // Shows only when an ad exists and reports ready, sending notifyBidWin(0) before show.
            // A missing or unready ad yields AD_NOT_READY, while a throwable from these calls is
            // only printed.
            if (pubRewardVideoAd != null && pubRewardVideoAd.isReady()) {
                pubRewardVideoAd.notifyBidWin(0);
                pubRewardVideoAd.show(activity);
            } else {
                if (listener != null) {
                    listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {

        PubLogMax.e("MaxPubMediationAdapter showInterstitialAd " + (pubInterstitialAd != null));

        try {
            // Same gate as the rewarded path: a ready interstitial gets notifyBidWin(0) and is
            // shown on the given activity; otherwise MAX receives AD_NOT_READY.
            if (pubInterstitialAd != null && pubInterstitialAd.isReady()) {
                pubInterstitialAd.notifyBidWin(0);
                pubInterstitialAd.show(activity);
            } else {
                if (listener != null) {
                    listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener listener) {
        PubLogMax.e("loadNativeAd");
        try {
            final String placementId = parameters.getThirdPartyAdPlacementId();
            if (TextUtils.isEmpty(placementId)) {
                listener.onNativeAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
                return;
            }
            // The previous native ad is unhooked and destroyed, so the new one is the only native
            // ad held.
            if (null != pubNativeAd) {
                pubNativeAd.setNativeAdListener(null);
                pubNativeAd.destroy();
                pubNativeAd = null;
            }

            // One anonymous listener handles every event for this native ad and reports to the MAX
            // listener passed into this call.
            pubNativeAd = new PubNativeAd(activity, placementId);
            pubNativeAd.setNativeAdListener(new PubNativeAdListener() {
                @Override
                public void onAdLoaded(NativeAdInfo ad) {
                    try {
                        // A null ad info fails with UNSPECIFIED. A loaded ad whose native data is
                        // null fails further down with AD_NOT_READY instead.
                        if (null == ad) {
                            PubLogMax.e("loadNativeAd nativeAdInfo == null");
                            listener.onNativeAdLoadFailed(MaxAdapterError.UNSPECIFIED);
                            return;
                        }
                        // Copies the field into a local, so the null check and notifyBidWin act on
                        // the same object even if another load replaces the field in between.
                        PubNativeAd nativeAd = pubNativeAd;
                        if (null != nativeAd) {
                            nativeAd.notifyBidWin(0);
                        }
                        PubLogMax.e("loadNativeAd onAdLoaded:");
                        final NativeAdData nativeAdData = ad.getNativeData();
                        if (null != nativeAdData) {
                            // The icon view is created now and handed to the builder empty. Its
                            // image is fetched in the background and set later, so delivering the
                            // native ad does not wait for the download.
                            final ImageView iconImage = new ImageView(activity);
                            if (!TextUtils.isEmpty(nativeAdData.getIconUrl())) {
                                try {
                                    final Request request = new Request.Builder()
                                            .url(nativeAdData.getIconUrl()).build();

                                    // OkHttp's enqueue runs the request off the calling thread and
                                    // calls back there; a failed request leaves the icon blank.
                                    PubMaxClient.client.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {

                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // Reads the whole body and decodes it. decodeByteArray
                                            // returns null for bytes that are not an image, and in
                                            // that case nothing is posted.
                                            byte[] bytes = response.body().bytes();
                                            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                            if (null != iconImage && null != bitmap) {
                                                // setImageBitmap must run on the UI thread, so it is
                                                // posted to the view rather than called from the
                                                // network callback thread.
                                                iconImage.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (null != iconImage && null != bitmap) {
                                                            iconImage.setImageBitmap(bitmap);
                                                        }
                                                    }
                                                });
                                            }

                                        }
                                    });
                                } catch (Throwable ignored) {
                                }
                            }
                            // The MAX native ad is built on the UI thread because the builder
                            // takes Android views.
                            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        if (null != nativeAdData) {
                                            // Maps Pub fields onto MAX's: the description becomes
                                            // the body, and the icon is the ImageView created
                                            // above, which may still be empty.
                                            MaxNativeAd.Builder viewBuild = new MaxNativeAd.Builder()
                                                    .setAdFormat(MaxAdFormat.NATIVE)
                                                    .setTitle(nativeAdData.getTitle())
                                                    .setAdvertiser(nativeAdData.getAdvertiserName())
                                                    .setBody(nativeAdData.getDes())
                                                    .setCallToAction(nativeAdData.getCallToAction())
                                                    .setIconView(iconImage)
                                                    .setMediaView(nativeAdData.getMediaView());
                                            MaxPubManagerNativeAd maxNativeAd = new MaxPubManagerNativeAd(viewBuild, nativeAdData, activity);
                                            if (listener != null) {
                                                // After MAX is told the ad loaded, registerClickView
                                                // is called with only the activity. The full
                                                // registration with the container and clickable
                                                // views happens later, in prepareForInteraction.
                                                listener.onNativeAdLoaded(maxNativeAd, new Bundle());
                                                PubLogMax.e("loadNativeAd onNativeAdLoaded ");
                                                nativeAdData.registerClickView(activity, null, null, null);
                                            }
                                        }

                                    } catch (Throwable e) {
                                        PubLogMax.e("loadNativeAd onNativeAdLoaded Throwable " + e);
                                    }
                                }
                            });
                        } else {
                            PubLogMax.e("loadNativeAd nativeAdData == null");
                            if (listener != null) {
                                listener.onNativeAdLoadFailed(MaxAdapterError.AD_NOT_READY);
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                }

                @Override
                public void onAdLoadFailed(PubAdError error) {
                    // As in the other formats, a null error sends nothing. Otherwise the full
                    // error info, not just the description, becomes the message.
                    if (error != null) {
                        try {
                            PubLogMax.e("loadNativeAd onAdLoadFailure=:" + error.getFullErrorInfo());
                            if (null != listener) {
                                listener.onNativeAdLoadFailed(new MaxAdapterError(transferInt(error.getCode()), error.getFullErrorInfo()));
                            }
                        } catch (Throwable e) {
                        }

                    }
                }

                @Override
                public void onAdImpression() {
                    PubLogMax.e("loadNativeAd loadNativeAd   onExposure");
                    if (null != listener) {
                        listener.onNativeAdDisplayed(new Bundle());
                    }
                }

                @Override
                public void onAdClicked() {
                    PubLogMax.e("loadNativeAd loadNativeAd   onClick");
                    if (listener != null) {
                        listener.onNativeAdClicked();
                    }
                }

                // For native ads, show failures and closes are only logged, and MAX gets no
                // callback for them.
                @Override
                public void onAdShowFailed(PubAdError error) {
                    PubLogMax.e("loadNativeAd loadNativeAd   onClick");
                }

                @Override
                public void onAdClosed() {
                    PubLogMax.e("loadNativeAd loadNativeAd   onExposure");
                }

            });
            pubNativeAd.loadAd();

            PubLogMax.e("loadNativeAd loadNativeAd:" + placementId);
        } catch (Throwable e) {
            if (listener != null) {
                listener.onNativeAdLoadFailed(new MaxAdapterError(40000, e.getMessage()));
            }
            PubLogMax.e("MaxPubMediationAdapter loadNativeAd Exception=" + e.getMessage());
        }
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat maxAdFormat, Activity activity, MaxAdViewAdapterListener listener) {
        try {
            String placementId = parameters.getThirdPartyAdPlacementId();

            // Banner loads need a placement id too. With one, any previous banner is destroyed
            // before loadBanner creates its replacement.
            if (!TextUtils.isEmpty(placementId)) {

                if (pubBannerAd != null) {
                    pubBannerAd.destroy();
                    pubBannerAd = null;
                }
                loadBanner(activity, placementId, listener);

            } else {
                listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            }


        } catch (Exception e) {
            if (listener != null) {
                listener.onAdViewAdLoadFailed(new MaxAdapterError(40000, e.getMessage()));
            }
            PubLogMax.e("loadAdViewAd Exception=" + e.getMessage());
        }
    }

    /**
     * Builds the banner listener and a new PubBannerAd stored in pubBannerAd. Throwables during
     * this setup are only printed, so loadAdViewAd's catch never sees them.
     */
    private void loadBanner(Activity activity, String placementId, MaxAdViewAdapterListener maxAdViewAdapterListener) {
        try {
            // Maps each Pub banner event to its MAX ad-view counterpart; impression becomes
            // displayed, and close becomes hidden.
            PubBannerAdListener bannerListener = new PubBannerAdListener() {
                @Override
                public void onAdLoadFailed(PubAdError error) {
                    try {
                        if (error != null) {
                            PubLogMax.e("loadBanner onBannerAdLoadError=" + error.getCode() + error.getDesc());
                            if (null != maxAdViewAdapterListener) {
                                maxAdViewAdapterListener.onAdViewAdLoadFailed(new MaxAdapterError(transferInt(error.getCode()), error.getDesc()));
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded(PubAdInfo adInfo) {
                    PubLogMax.e("loadBanner onAdViewAdLoaded");
                    // A local copy of the field keeps notifyBidWin on the same object between the
                    // null check and the call.
                    PubBannerAd bannerAd = pubBannerAd;
                    if (null != bannerAd) {
                        bannerAd.notifyBidWin(0);
                    }
                    if (maxAdViewAdapterListener != null) {
                        // The banner object held in the field is itself handed to MAX as the ad
                        // view.
                        maxAdViewAdapterListener.onAdViewAdLoaded(pubBannerAd);
                    }
                }

                @Override
                public void onAdShowFailed(PubAdError error) {
                    PubLogMax.e("loadBanner onAdShowFailed " + (error != null ? error.getFullErrorInfo() : ""));
                    if (maxAdViewAdapterListener != null && error != null) {
                        maxAdViewAdapterListener.onAdViewAdDisplayFailed(new MaxAdapterError(transferInt(error.getCode()), error.getDesc()));
                    }
                }

                @Override
                public void onAdClicked() {
                    PubLogMax.e("loadBanner onAdClicked");
                    if (maxAdViewAdapterListener != null) {
                        maxAdViewAdapterListener.onAdViewAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    PubLogMax.e("loadBanner onAdClosed");
                    if (maxAdViewAdapterListener != null) {
                        maxAdViewAdapterListener.onAdViewAdHidden();
                    }
                }

                @Override
                public void onAdImpression() {
                    PubLogMax.e("loadBanner onAdImpression");
                    if (maxAdViewAdapterListener != null) {
                        maxAdViewAdapterListener.onAdViewAdDisplayed();
                    }
                }
            };
            // Unlike the other formats, the banner receives its placement id through a setter
            // after construction rather than through its constructor.
            pubBannerAd = new PubBannerAd(activity);
            pubBannerAd.setPlacementId(placementId);
            pubBannerAd.setBannerListener(bannerListener);
            PubLogMax.e("loadBanner " + placementId);
            // Loading starts only after the placement id and the listener are set.
            pubBannerAd.loadAd();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Wraps a MAX native ad and keeps the Pub native data and the activity, so that clickable
     * views can be registered with Pub once MAX lays out its view.
     */
    public class MaxPubManagerNativeAd extends MaxNativeAd {
        private NativeAdData nativeAdData;
        private Activity activity;

        public MaxPubManagerNativeAd(Builder builder, NativeAdData nativeAdData, Activity activity) {
            super(builder);
            this.nativeAdData = nativeAdData;
            this.activity = activity;
        }

        @Override
        public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
            // Only a MaxNativeAdView is filled in; any other container is left untouched, and the
            // method returns true in both cases.
            if (container instanceof MaxNativeAdView) {
                PubLogMax.e("loadNativeAd prepareForInteraction");
                MaxNativeAdView maxNativeAdView = (MaxNativeAdView) container;
                ViewGroup mediaViewContainer = maxNativeAdView.getMediaContentViewGroup();
                ViewGroup optionsViewContainer = maxNativeAdView.getOptionsContentViewGroup();

                View mediaView = getMediaView();
                View optionsView = getOptionsView();

                // A view is moved into its slot only when it has no parent, because Android's
                // addView throws IllegalStateException for a child that already has one. The slot
                // is emptied first, so it holds just this view.
                if (mediaView != null && mediaView.getParent() == null) {
                    mediaViewContainer.removeAllViews();
                    mediaViewContainer.addView(mediaView);
                }
                if (optionsView != null && optionsView.getParent() == null) {
                    optionsViewContainer.removeAllViews();
                    optionsViewContainer.addView(optionsView);
                }

                if (null != nativeAdData) {
                    // Passes Pub the container and the clickable list so it can track clicks on
                    // those views.
                    nativeAdData.registerClickView(activity, container, clickableViews, null);
                }

                return true;

            }
            return true;
        }

        @Override
        public void prepareViewForInteraction(final com.applovin.mediation.nativeAds.MaxNativeAdView maxAdView) {
            PubLogMax.e("loadNativeAd prepareViewForInteraction");

            // Capacity 6 matches the six candidate views checked below; each is added only if the
            // ad has that asset and the template has that view.
            ArrayList<View> clickableViews = new ArrayList<View>( 6 );

            // Add all views that are tappable
            if ( AppLovinSdkUtils.isValidString( getTitle() ) && maxAdView.getTitleTextView() != null )
            {
                clickableViews.add( maxAdView.getTitleTextView() );
            }
            if ( AppLovinSdkUtils.isValidString( getAdvertiser() ) && maxAdView.getAdvertiserTextView() != null )
            {
                clickableViews.add( maxAdView.getAdvertiserTextView() );
            }
            if ( AppLovinSdkUtils.isValidString( getBody() ) && maxAdView.getBodyTextView() != null )
            {
                clickableViews.add( maxAdView.getBodyTextView() );
            }
            if ( AppLovinSdkUtils.isValidString( getCallToAction() ) && maxAdView.getCallToActionButton() != null )
            {
                clickableViews.add( maxAdView.getCallToActionButton() );
            }
            if ( getIcon() != null && maxAdView.getIconImageView() != null )
            {
                clickableViews.add( maxAdView.getIconImageView() );
            }
            // The media container, not the media view itself, is made clickable.
            if ( getMediaView() != null && maxAdView.getMediaContentViewGroup() != null )
            {
                clickableViews.add( maxAdView.getMediaContentViewGroup() );
            }

            // With nothing to register, prepareForInteraction is skipped, so Pub never receives a
            // container or clickable views for this ad.
            if ( clickableViews.isEmpty() )
            {
                PubLogMax.e("loadNativeAd No clickable views to prepare");
                return;
            }

            // Register the clickable views with the native ad
            prepareForInteraction( clickableViews, maxAdView );
        }
    }
}
