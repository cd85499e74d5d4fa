/*
 * Builds the splash ad's screen around a media view that the caller supplies, and closes it either
 * on skip or when the countdown ends. bind inflates the layout and moves the media view into its
 * container. It then fills the icon, title, description and button from the response, and creates
 * a countdown task whose length comes from platData.skipTime. Clicks on the root, the install
 * button or the media view reach actionCallback through the listener classes. prepareView removes
 * the pending countdown from the main handler and posts a cleanup task. bind creates displayTask
 * and timeView, so it has to run before the countdown or a close can use them.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.api.view.CustomButton;
import io.pelvator.ads.api.view.CustomDesTextView;
import io.pelvator.ads.api.view.CustomTimeView;
import io.pelvator.ads.api.view.CustomTitleTextView;
import io.pelvator.ads.api.view.IconImage;
import io.pelvator.ads.base.log.PubLog;

import java.lang.ref.WeakReference;

/**
 * The splash ad view (layout p_splash): the rendered ad with its info views, a skip countdown that
 * starts at the impression and closes the ad when it ends, and the skip button.
 */
public final class SplashAdView extends BaseAdView {
    /**
     * Used when platData is null or its skipTime is zero or negative. For example, skipTime 0
     * gives a 5-second countdown, and skipTime 8 gives 8.
     */
    public static final int DEFAULT_SKIP_SECONDS = 5;
    public AdActionCallback actionCallback;
    public CustomTimeView timeView;
    public TextView learnMoreView;
    /**
     * Created by bind, and removed from the main handler by prepareView so it cannot run after
     * cleanup has been posted.
     */
    public CountdownTask displayTask;
    public boolean countdownFinished;
    /**
     * When false, the countdown reaching zero leaves the view in place.
     */
    public boolean closeOnFinish = true;

    public SplashAdView(Context context) {
        super(context);
        try {
            // Any exception here is reported, and construction still finishes.
            setAdExposureListener(new ViewStateListener(this));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final void bind(CustomPlatData platData, View view, AdxResponseBean adData) {
        try {
            // Stored before the null check, so binding a null view clears the earlier reference
            // and builds nothing.
            videoView = view;
            if (view == null) {
                return;
            }
            if (platData != null) {
                // Skipped for null platData, while the layout and response data are still bound.
                bindAdData(platData, adData);
            }
            PubLog.logMessage("CustomExposureSplashView bind admodel=" + adType);
            LayoutInflater.from(getContext()).inflate(R.layout.p_splash, this, true);
            FrameLayout rootView = findViewById(R.id.p_ad_root);
            FrameLayout containerView = findViewById(R.id.p_ad_container);
            IconImage iconImage = findViewById(R.id.p_ad_icon);
            LinearLayout titleDes = findViewById(R.id.p_ad_title_desc);
            CustomTitleTextView titleTxt = findViewById(R.id.p_ad_title);
            CustomDesTextView desTxt = findViewById(R.id.p_ad_desc);
            CustomButton button = findViewById(R.id.p_ad_install_btn);
            FrameLayout volumeView = findViewById(R.id.p_ad_volume);
            timeView = findViewById(R.id.p_customTimeView);
            learnMoreView = button;
            // The view is detached first because Android's addView throws if the child still has a
            // parent.
            ViewUtils.removeFromParent(view);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);
            containerView.addView(view);
            bindVideoModel(adData != null ? adData.getVideoModel() : null, iconImage, titleDes, titleTxt, desTxt, button);
            bindNativeBean(adData, iconImage, titleDes, titleTxt, desTxt, button);
            // Video ads keep the button and get a volume control. Native ads keep the button. Any
            // other case, including a null response, hides it.
            if (adData != null && adData.isVideo()) {
                updateLearnMoreText();
                setVideoVolumeView(volumeView);
            } else if (adData == null || !adData.isNative()) {
                button.setVisibility(GONE);
            }
            // For example, skipTime 3 gives a 3-second countdown and the time view starts at 3.
            int skipTime = platData != null && platData.skipTime > 0 ? platData.skipTime : DEFAULT_SKIP_SECONDS;
            displayTask = new CountdownTask(this, skipTime);
            timeView.setTime(skipTime);
            timeView.setOnClickListener(new ButtonClickListener(this));
            // When clickable is false, neither the root nor the button gets a click listener, but
            // a MainUiControl media view is still wired below.
            if (clickable) {
                rootView.setOnClickListener(new SplashClickListener(this));
                button.setOnClickListener(new SplashClickListener(this));
            }
            // Only media views of this type forward their own clicks, including URL clicks, to
            // actionCallback.
            if (view instanceof MainUiControl) {
                ((MainUiControl) view).setMianUIClick(new SplashMediaClickCallback(this));
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void setCustomSplashShowListener(AdActionCallback callback) {
        this.actionCallback = callback;
    }

    public void setShowSplashActivity(Activity activity) {
        // Held weakly so that this view does not keep the activity alive.
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * The countdown reached zero: the view is cleaned up when the ad closes with it.
     */
    public void onCountdownFinished() {
        // With closeOnFinish false, the countdown ending has no effect here.
        if (closeOnFinish) {
            prepareView();
        }
    }

    @Override
    public void prepareView() {
        try {
            // Pending countdown posts are removed before cleanup is queued, so no tick runs
            // against a view that is being torn down.
            MainThreadPoster.handler.removeCallbacks(displayTask);
            MainThreadPoster.post(new CleanupViewTask(this));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void updateLearnMoreText() {
        // Runs at once on the caller's thread; it is not posted.
        new LearnMoreTextRunnable(this).run();
    }
}
