/*
 * Shows a reward video ad full screen. launch puts the orientation, a weak reference to the ad
 * view and the listener into static fields, then starts this activity. onCreate reads those
 * statics to set the orientation, attach a RewardVideoAdapter and move the view into its own
 * layout. Because the hand-off goes through statics, launch must run before onCreate, and each
 * launch overwrites what the previous one left. onPause and onResume stop and restart the view's
 * video, and onDestroy reports closing to the stored listener. Each override catches Throwable and
 * sends it to CrashHandler rather than throwing.
 */
package io.pelvator.ads.api.reward;

import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.safedk.android.utils.Logger;

import io.pelvator.ads.AdViewHelper;
import io.pelvator.ads.AdBaseError;
import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ViewUtils;
import io.pelvator.ads.RewardVideoView;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.SafeAdListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class RewardVideoActivity extends Activity {
    /**
     * RewardVideoActivity and RewardVideoAdapter both read this listener on every event. It stays
     * set after the activity is destroyed, until the next launch replaces it.
     */
    public static SafeAdListener callback;
    /**
     * Held weakly, so this static does not by itself keep the view alive. If nothing else holds
     * the view when onCreate runs, get() returns null and the activity shows an empty layout.
     */
    public static WeakReference<RewardVideoView> adViewRef;
    /**
     * The value given to launch. initOrientation treats 1 as landscape and any other value as
     * portrait.
     */
    public static int adOrientation;
    /**
     * onCreate copies the view from adViewRef into this field, and onPause and onResume read it
     * from here.
     */
    public RewardVideoView adView = null;

    /**
     * A null activity reports CONTEXT_NULL through l and stores nothing. Otherwise the statics are
     * written before the intent is sent, because the new activity reads them in onCreate. Any
     * throwable while starting is reported as START_ACTIVITY_EXCEPTION with the exception's
     * message and is also sent to CrashHandler.
     */
    public static void launch(Activity activity, RewardVideoView adView, int orientation, SafeAdListener l) {
        try {
            if (activity == null) {
                l.onShowFailed(AdBaseError.CONTEXT_NULL.errorCode, AdBaseError.CONTEXT_NULL.errorMessage);
                return;
            }
            adOrientation = orientation;
            adViewRef = new WeakReference<>(adView);
            callback = l;
            Intent intent = new Intent(activity, RewardVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedkStartActivity(activity, intent);
        } catch (Throwable e) {
            l.onShowFailed(AdBaseError.START_ACTIVITY_EXCEPTION.errorCode, e.getMessage());
            CrashHandler.reportException(e);
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FrameLayout contentLayout = new FrameLayout(this);
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            setContentView(contentLayout);
            WeakReference<RewardVideoActivity> context = new WeakReference<>(this);
            // The orientation is requested before any view is attached.
            initOrientation();
            Reference<RewardVideoView> ref = adViewRef;
            if (ref != null) {
                this.adView = ref.get();
            }
            RewardVideoView view = this.adView;
            if (view != null) {
                // The adapter forwards the view's events to callback and finishes this activity
                // when it receives onClosed.
                view.setCustomRewardShowListener(new RewardVideoAdapter(this));
            }
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            if (this.adView != null) {
                this.adView.setLayoutParams(fp);
                // The view is detached first because ViewGroup.addView throws when the child
                // already has a parent.
                ViewUtils.removeFromParent(this.adView);
                contentLayout.addView(this.adView);
            }
        } catch (Throwable e) {
            // On failure this reports ON_CREATE_EXCEPTION with a fixed message rather than the
            // exception's message, then closes the activity.
            if (callback != null) {
                callback.onShowFailed(AdBaseError.ON_CREATE_EXCEPTION.errorCode, " RewardVideoActivity onCreate () Throwable");
            }
            CrashHandler.reportException(e);
            finish();
        }
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        try {
            // This runs on every destroy, including the finish that follows an onCreate failure.
            // So the listener can receive onShowFailed followed by onClosed.
            if (callback != null) {
                callback.onClosed();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("RewardVideoActivity onKeyDown------------");
            }
            // Swallow the back key so the ad cannot be dismissed with it
            if (keyCode == 4) {
                return true;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        // Other keys fall through to the default handling. So does the back key if the debug
        // logging above throws, because the check is then skipped.
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
        try {
            if (this.adView != null) {
                try {
                    // Stops playback while the activity is not in the foreground. The inner catch
                    // keeps a failure in the helper from reaching the outer handler.
                    AdViewHelper.setVideoPlaying(this.adView.videoView, false);
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e2) {
            CrashHandler.reportException(e2);
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        try {
            if (this.adView != null) {
                try {
                    // Restarts playback on every resume, including the first one right after
                    // onCreate.
                    AdViewHelper.setVideoPlaying(this.adView.videoView, true);
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e2) {
            CrashHandler.reportException(e2);
        }
    }

    public final void initOrientation() {
        try {
            // The current orientation is used only in the debug log. The requested orientation
            // depends on adOrientation alone.
            int orientation = getResources().getConfiguration().orientation;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("RewardVideoActivity initOrientation orientation=" + orientation + " mAdOrientation=" + adOrientation);
            }
            if (1 == adOrientation) {
                // SENSOR_LANDSCAPE allows both landscape directions, while the portrait branch
                // locks the screen to one direction.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Logs a fixed message through Logger, then starts the intent. A null intent returns without
     * starting anything.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
