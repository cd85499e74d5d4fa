/*
 * Relays native ad events from the loader to the app listener held by a PubNativeAd. Each method
 * reads nativeAd.nativeAdListener at call time and skips the call when it is null. Any Throwable
 * thrown by the app's listener is reported to CrashHandler rather than passed back to the caller.
 */
package io.pelvator.ads.open.nativead;

import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.ex.NativeAdInfo;
import io.pelvator.ads.ex.PubAdError;

public final class PubNativeAdForwarder implements PubNativeAdListener {

  /**
   * The owning ad. Its listener is read on every event rather than cached, so a
   * setNativeAdListener call made after loadAd still applies to later events.
   */
  public final PubNativeAd nativeAd;

  public PubNativeAdForwarder(PubNativeAd nativeAd) {
    this.nativeAd = nativeAd;
  }

  @Override
  public final void onAdLoaded(final NativeAdInfo pubAdInfo) {
    // Every method here follows this same guard: a null listener drops the event, and a listener
    // exception is reported and swallowed.
    try {
      if (nativeAd.nativeAdListener != null) {
        nativeAd.nativeAdListener.onAdLoaded(pubAdInfo);
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdLoadFailed(final PubAdError pubAdError) {
    try {
      if (nativeAd.nativeAdListener != null) {
        nativeAd.nativeAdListener.onAdLoadFailed(pubAdError);
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdImpression() {
    try {
      if (nativeAd.nativeAdListener != null) {
        nativeAd.nativeAdListener.onAdImpression();
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdClosed() {
    try {
      if (nativeAd.nativeAdListener != null) {
        nativeAd.nativeAdListener.onAdClosed();
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdClicked() {
    try {
      if (nativeAd.nativeAdListener != null) {
        nativeAd.nativeAdListener.onAdClicked();
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdShowFailed(final PubAdError pubAdError) {
    try {
      if (nativeAd.nativeAdListener != null) {
        nativeAd.nativeAdListener.onAdShowFailed(pubAdError);
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }
}
