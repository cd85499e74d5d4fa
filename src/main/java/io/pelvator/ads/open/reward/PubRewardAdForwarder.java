/*
 * Relays rewarded video events to the app listener held by a PubRewardVideoAd;
 * PubRewardVideoAd.loadAd installs it as the RewardVideoAdSource listener. Each method reads
 * rewardVideoAd.rewardAdListener at call time, so setting or replacing the listener after loading
 * still takes effect for later events. When the listener is null, the event is dropped. Any
 * Throwable raised inside the app's callback is reported to CrashHandler and not rethrown to the
 * caller.
 */
package io.pelvator.ads.open.reward;

import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;

public final class PubRewardAdForwarder implements PubRewardAdListener {

  /**
   * The owning ad, whose public rewardAdListener field is read fresh on every event.
   */
  public final PubRewardVideoAd rewardVideoAd;

  public PubRewardAdForwarder(PubRewardVideoAd rewardVideoAd) {
    this.rewardVideoAd = rewardVideoAd;
  }

  @Override
  public final void onAdLoaded(final PubAdInfo pubAdInfo) {
    // The same null check and catch pattern repeats in each method below, so one failing callback
    // does not stop later events from being delivered.
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdLoaded(pubAdInfo);
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdLoadFailed(final PubAdError pubAdError) {
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdLoadFailed(pubAdError);
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdImpression() {
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdImpression();
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdClosed() {
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdClosed();
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  /**
   * Passes the reward event through unchanged; it adds no check of its own on playback or
   * impression state.
   */
  @Override
  public final void onAdReward() {
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdReward();
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdVideoPlayEnd() {
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdVideoPlayEnd();
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdVideoPlayStart() {
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdVideoPlayStart();
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdClicked() {
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdClicked();
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  @Override
  public final void onAdPlayError(final PubAdError pubAdError) {
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdPlayError(pubAdError);
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }

  /**
   * Forwarded like the other error events, with the PubAdError object handed on as received.
   */
  @Override
  public final void onAdShowFailed(final PubAdError pubAdError) {
    try {
      if (rewardVideoAd.rewardAdListener != null) {
        rewardVideoAd.rewardAdListener.onAdShowFailed(pubAdError);
      }
    } catch (Throwable e) {
      CrashHandler.reportException(e);
    }
  }
}
