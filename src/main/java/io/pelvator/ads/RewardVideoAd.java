/*
 * Reward-video ad source built on CustomBaseLoadManager. attachView creates the RewardVideoView,
 * marks the ad active and reports it loaded. show then launches RewardVideoActivity once, guarded
 * by renderedFlag. Lifecycle callbacks (resume, pause, stop) are forwarded to the view's reward
 * listener. Size and progress updates are posted to the main thread so view changes run on the UI
 * thread.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import io.pelvator.ads.api.reward.RewardVideoActivity;
import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;

public final class RewardVideoAd extends CustomBaseLoadManager implements AdSourceLoader {

    // 视频渲染视图
    public RewardVideoView adRender;
    public RewardShowListener callback;
    public int priority;

    /**
     * This path does not load anything; it always reports ADX_RESP_TYPE_ERROR to the load callback
     * when one is set.
     */
    @Override
    public final void startLoad() {
        try {
            if (loadCallback != null) {
                ((AdLoadListener) loadCallback).onAdLoadError(AdBaseError.ADX_RESP_TYPE_ERROR.errorCode, AdBaseError.ADX_RESP_TYPE_ERROR.errorMessage);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void startShow() {
        renderView();
    }

    @Override
    public final void startPlay() {
        try {
            if (loadCallback != null) {
                ((AdLoadListener) loadCallback).onAdLoadError(AdBaseError.ADX_RESP_TYPE_ERROR.errorCode, AdBaseError.ADX_RESP_TYPE_ERROR.errorMessage);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * The container is sized to MATCH_PARENT with FrameLayout params before the view is
     * initialised. If initView throws, isActive stays false and onAdLoaded is not called.
     */
    @Override
    public final void attachView(View container) {
        try {
            // 创建视频渲染视图
            adRender = new RewardVideoView(getPubContext());

            // 布局参数：填充父容器
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);

            // 初始化视图
            adRender.initView(platData, container, adxResponse);
            if (platData != null) {
                this.priority = platData.screenType;
            }

            isActive = true;
            // 通知加载回调：广告已加载
            if (loadCallback != null) {
                ((AdLoadListener) loadCallback).onAdLoaded(this);
            }

        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * Posts a ViewSwapTask for the main thread and then calls onReward on the calling thread.
     * onReward can therefore run before the swap has been applied.
     */
    @Override
    public final void onResume() {
        try {
            if (null != adRender) {
                try {
                    MainThreadPoster.post(new ViewSwapTask(adRender));
                    if (adRender.rewardListener != null) {
                        adRender.rewardListener.onReward();
                    }
                } catch (Throwable throwable) {
                    CrashHandler.reportException(throwable);
                }
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onPause() {
        try {
            if (adRender == null) {
                return;
            }
            try {
                if (adRender.rewardListener != null) {
                    adRender.rewardListener.onVideoEnd();
                }
            } catch (Throwable throwable) {
                CrashHandler.reportException(throwable);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onStop() {
        try {
            if (adRender == null) {
                return;
            }

            try {
                if (adRender.rewardListener != null) {
                    adRender.rewardListener.onVideoStart();
                }
            } catch (Throwable throwable) {
                CrashHandler.reportException(throwable);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    /**
     * Runs onDestroy and the base activity teardown first, then calls startRewardFlow on the view
     * and drops it. After this, show reports AD_NOT_READY.
     */
    @Override
    public final void destroy() {
        try {
            onDestroy();
            super.destroyActivity();
            if (adRender != null) {
                adRender.startRewardFlow();
                adRender = null;
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onWon() {
        reportBidWin();
    }

    @Override
    public final void onLost() {
        reportBidLoss();
    }

    @Override
    public final ConfigItem getAdInfo() {
        return sessionRecord;
    }

    @Override
    public final View getRenderView() {
        return null;
    }

    @Override
    public final double getEcpm() {
        return price;
    }

    @Override
    public final boolean isReady() {
        return isActive;
    }

    @Override
    public final boolean isNativeExpress() {
        return true;
    }

    @Override
    public final NativeAdData getNativeData() {
        return null;
    }

    /**
     * The error goes to the show listener's onClick with an empty first argument. Nothing is sent
     * before show has stored a listener.
     */
    @Override
    public final void showError(String error) {
        try {
            if (callback != null) {
                callback.onClick("", error);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    /**
     * Checks run in order: a usable activity, then a ready ad, then the one-time flag. The first
     * two report failure to the listener. A null or already-set renderedFlag returns with no
     * callback at all.
     */
    public final void show(Activity activity, RewardShowListener listener) {
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                if (listener != null) {
                    AdBaseError error = AdBaseError.CONTEXT_NULL;
                    listener.onShowFailed(error.errorCode, error.errorMessage);
                }
                return;
            }

            final RewardVideoView currentAdRender = adRender;
            if (currentAdRender == null || !isActive) {
                if (listener != null) {
                    AdBaseError error = AdBaseError.AD_NOT_READY;
                    listener.onShowFailed(error.errorCode, error.errorMessage);
                }
                return;
            }

            // 防止同一广告重复展示
            if (renderedFlag == null || !renderedFlag.compareAndSet(false, true)) {
                return;
            }

            // The listener is stored only after the guard passes, so showError and SafeAdListener
            // act on the listener of the one show that actually started.
            this.callback = listener;

            // 启动激励视频 Activity
            RewardVideoActivity.launch(activity, currentAdRender, priority, new SafeAdListener(this, listener));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * The update is posted to the main thread; it is skipped if the view is gone or destroyed.
     */
    @Override
    public final void onSizeChanged(int rect, int height) {
        try {
            if (adRender != null) {
                MainThreadPoster.post(new VisibilityUpdateTask(adRender, rect, height));
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onProgress(int position) {
        try {
            if (adRender != null) {
                MainThreadPoster.post(new ProgressUpdateTask(adRender, position));
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
