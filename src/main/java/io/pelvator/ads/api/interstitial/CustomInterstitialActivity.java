/*
 * Shows a prepared ad view in a translucent, full-window activity and reports its life cycle to a
 * listener. launch stores the settings in static fields and starts the activity, then onCreate
 * reads them back. onCreate builds the root layout, wires a CustomInterstitialListener into the ad
 * view and posts AdLayoutRunnable to place the view. onPause and onResume stop and restart the
 * ad's video. onDestroy releases the view, fires onClosed and clears the shared static state. The
 * back key is swallowed, so the activity ends only through the ad's close event or a failure.
 */
package io.pelvator.ads.api.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import io.pelvator.ads.AdBaseError;
import io.pelvator.ads.AdViewHelper;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.CustomInterstitialView;
import io.pelvator.ads.Destroyable;
import io.pelvator.ads.GuardedAdListener;
import io.pelvator.ads.base.log.PubLog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class CustomInterstitialActivity extends Activity {

    /**
     * Taken from adRef in onCreate; stays null if the weak reference was already cleared, and then
     * no listener is wired.
     */
    public CustomInterstitialView adView;
    /**
     * Static launch settings, shared with AdLayoutRunnable and CustomInterstitialListener; a
     * second launch overwrites them for any activity still showing.
     */
    public static int orientation;
    public static boolean fullScreen;
    /**
     * Receives every show, click and close event; onDestroy nulls it, after which listener events
     * are dropped.
     */
    public static GuardedAdListener callback;
    public static WeakReference activityRef;
    /**
     * Weak, so the ad view can be collected if nothing else holds it before onCreate runs.
     */
    public static WeakReference adRef;

    /**
     * Failures are reported through callback.onShowFailed with an error code instead of being thrown.
     * The static fields must be set before startActivity because onCreate reads them.
     */
    public static void launch(Activity context, CustomInterstitialView adView, boolean fullScreen, int orientation, GuardedAdListener callback) {
        try {
            if (context == null) {
                callback.onShowFailed(AdBaseError.CONTEXT_NULL.errorCode, AdBaseError.CONTEXT_NULL.errorMessage);
                return;
            }
            // These assignments come before startActivity because the activity reads them in
            // onCreate, which runs later.
            CustomInterstitialActivity.fullScreen = fullScreen;
            CustomInterstitialActivity.orientation = orientation;
            CustomInterstitialActivity.adRef = new WeakReference(adView);
            CustomInterstitialActivity.callback = callback;
            Intent intent = new Intent(context, CustomInterstitialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            callback.onShowFailed(AdBaseError.START_ACTIVITY_EXCEPTION.errorCode, t.getMessage());
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FrameLayout rootView = new FrameLayout(this);
            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            rootView.setLayoutParams(rootLayoutParams);
            setContentView(rootView);
            // A semi-transparent dark tint over the whole window, behind the ad.
            rootView.setBackgroundColor(Color.parseColor("#88000000"));
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Falls back to fresh match-parent attributes so the window size can still be set.
                if (layoutParams == null) {
                    layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
                // Both the decor view and the window background are made transparent, so only the
                // root's tint covers the screen underneath.
                window.getDecorView().setBackgroundResource(android.R.color.transparent);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            // Assigns the static field through the instance.
            CustomInterstitialActivity.this.activityRef = new WeakReference(this);
            // Orientation is requested before the ad view is attached and laid out.
            initOrientation();
            if (adRef != null) {
                adView = (CustomInterstitialView) adRef.get();
            }
            if (adView != null) {
                // Routes the ad view's events to the static callback and finishes this activity
                // when the ad closes.
                adView.setCustomInterstitialShowListener(new CustomInterstitialListener(CustomInterstitialActivity.this));
            }
            // Posting defers layout until the root has been measured; called directly here, its
            // width and height would still be zero.
            rootView.post(new AdLayoutRunnable(CustomInterstitialActivity.this, rootView));
        } catch (Throwable t) {
            // The nested try keeps a failure in the callback or in reporting from escaping
            // onCreate.
            try {
                if (callback != null) {
                    callback.onShowFailed(AdBaseError.ON_CREATE_EXCEPTION.errorCode, t.getMessage());
                }
                CrashHandler.reportException(t);
                finish();
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // The view is prepared through Destroyable before the reference is dropped.
            if (adView != null && (Object) adView instanceof Destroyable) {
                ((Destroyable) (Object) adView).prepareView();
                adView = null;
            }
            if (callback != null) {
                // Fires on every destroy, so a failed onCreate yields onShowFailed, then finish,
                // then onClosed.
                callback.onClosed();
                callback = null;
            }
            if (adRef != null) {
                adRef.clear();
                adRef = null;
            }
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the system never closes the interstitial from
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomInterstitialActivity onPause= ");
            }
            if (adView != null) {
                try {
                    // Stops the ad's video while the activity is not in front; onResume restarts
                    // it.
                    AdViewHelper.setVideoPlaying(adView.videoView, false);
                } catch (Throwable t) {
                    CrashHandler.reportException(t);
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            if (adView != null) {
                try {
                    AdViewHelper.setVideoPlaying(adView.videoView, true);
                } catch (Throwable t) {
                    CrashHandler.reportException(t);
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void setRequestedOrientation(int requestedOrientation) {
        try {
            // On API 26 the orientation is written into mActivityInfo directly instead of going through the framework
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                try {
                    // Reads Activity's private mActivityInfo by reflection and sets its
                    // screenOrientation field directly.
                    Field field = Activity.class.getDeclaredField("mActivityInfo");
                    field.setAccessible(true);
                    ActivityInfo o = (ActivityInfo) field.get(this);
                    if (o != null) {
                        o.screenOrientation = requestedOrientation;
                        field.setAccessible(false);
                    }
                } catch (Throwable t) {
                    CrashHandler.reportException(t);
                }
            } else {
                super.setRequestedOrientation(requestedOrientation);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * Maps the static orientation value: 1 requests sensor landscape and every other value
     * requests portrait. The current configuration is only logged.
     */
    public final void initOrientation() {
        try {
            int ori = getResources().getConfiguration().orientation;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomInterstitialActivity initOrientation orientation=" + ori + " mAdOrientation=" + orientation);
            }
            if (1 == orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
