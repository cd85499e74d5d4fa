/*
 * Tracks how much of an ad view is on screen while it is attached to a window. onAttachedToWindow
 * finds the hosting Activity by unwrapping the context, then registers scroll, layout and
 * window-focus observers plus application-wide activity callbacks; the layout and focus observers
 * feed checkExposure into updateExposure. checkExposure reports the first visible pixel and
 * whether half the area shows, and updateExposure turns that and activityResumed into the one-time
 * impression and the video's play state. release sets released, which makes the attach, check and
 * update paths return early, and removeListeners undoes the registrations on detach or release.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import io.pelvator.ads.base.log.PubLog;

import java.lang.ref.WeakReference;

/**
 * Exposure base of the ad views. While attached it re-checks its visible
 * area on scroll, layout, window focus and its activity's resume/pause: onAdFirstVisible fires once
 * when a first pixel shows, onAdDisplayed once when at least half the view is visible while the
 * activity is resumed, and the ad's video plays only while that holds.
 */
public abstract class BaseAdExposureView extends FrameLayout {
    /**
     * Held weakly so the view does not keep the Activity alive; it is filled on attach only when
     * it is unset or its Activity has been collected.
     */
    public WeakReference activityRef;
    public ViewEventListener exposureListener;
    /**
     * Starts true so a view attached before any pause or resume report can count as displayed once
     * it is half visible.
     */
    public boolean activityResumed = true;
    /**
     * Guards the single onAdFirstVisible call; nothing here resets it, so attaching again does not
     * fire it a second time.
     */
    public boolean shownNotified;
    /**
     * Guards the single onAdDisplayed call in updateExposure.
     */
    public boolean exposed;
    /**
     * Set by release; nothing in this class clears it, so a released view stays inert even if
     * attached again.
     */
    public boolean released;
    public ExposureScrollListener scrollListener;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    public SplashLifecycleCallbacks lifecycleCallbacks;

    public BaseAdExposureView(Context context) {
        super(context);
    }

    public void setAdExposureListener(ViewEventListener listener) {
        this.exposureListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (released) {
                return;
            }
            if (activityRef == null || activityRef.get() == null) {
                Context context = getContext();
                // Walks the ContextWrapper chain down to the Activity; if the view was built with
                // an application or other non-Activity context, activityRef stays null.
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    activityRef = new WeakReference<>(context);
                }
            }
            // New listener objects are created on each attach so removeListeners, run on detach,
            // removes exactly the ones registered here.
            ViewTreeObserver observer = getViewTreeObserver();
            scrollListener = new ExposureScrollListener(this);
            layoutListener = () -> updateExposure(checkExposure());
            focusListener = hasFocus -> updateExposure(checkExposure());
            observer.addOnScrollChangedListener(scrollListener);
            observer.addOnGlobalLayoutListener(layoutListener);
            observer.addOnWindowFocusChangeListener(focusListener);
            // The callbacks are registered on the Application, so they hear every activity's
            // lifecycle and must be unregistered in removeListeners, or the Application keeps this
            // view reachable.
            lifecycleCallbacks = new SplashLifecycleCallbacks(this);
            ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeListeners();
        super.onDetachedFromWindow();
    }

    /**
     * Whether at least half of the view is visible; the first visible pixel fires onAdFirstVisible.
     */
    public boolean checkExposure() {
        try {
            int width = getWidth();
            int height = getHeight();
            // A view not yet laid out has zero size and counts as unexposed, and a released view
            // reports nothing.
            if (released || width == 0 || height == 0) {
                return false;
            }
            Rect rect = new Rect();
            // getLocalVisibleRect returns false when no part of the view is visible, for example
            // when it is scrolled fully off screen.
            if (!isShown() || !getLocalVisibleRect(rect)) {
                return false;
            }
            int visibleArea = rect.width() * rect.height();
            if (!shownNotified && visibleArea > 0) {
                shownNotified = true;
                if (exposureListener != null) {
                    exposureListener.onAdFirstVisible();
                }
            }
            // True when the visible area is at least half the view: for a 100x200 view showing a
            // 100x100 rect, 20000 <= 10000 << 1 = 20000 holds; showing 100x99 gives 19800 and
            // fails.
            return width * height <= visibleArea << 1;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return false;
        }
    }

    /**
     * Reports the impression once and plays or pauses the video as the view is visible or not.
     */
    public void updateExposure(boolean visible) {
        try {
            if (released) {
                return;
            }
            // Playing and the impression both need the view half visible and the activity resumed;
            // a visible ad in a paused activity is neither counted nor played.
            boolean playing = visible && activityResumed;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseAdExposureView updateExposure visible=" + visible + " resumed=" + activityResumed);
            }
            if (playing && !exposed) {
                exposed = true;
                if (exposureListener != null) {
                    exposureListener.onAdDisplayed();
                }
            }
            // Only BaseAdView subclasses have a video to start or pause; this runs on every
            // update, so the video is paused again whenever the condition drops.
            if (this instanceof BaseAdView) {
                AdViewHelper.setVideoPlaying(((BaseAdView) this).videoView, playing);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * The activity showing the ad was resumed (true) or paused (false).
     */
    public void setExposurePlaying(boolean resumed) {
        activityResumed = resumed;
        // Re-checks at once so a resume with the view already half visible counts the impression
        // without waiting for a scroll or layout.
        updateExposure(checkExposure());
    }

    /**
     * Stops the exposure tracking: listeners and lifecycle callbacks are removed.
     */
    public void release() {
        // Flagged before the listeners go so any callback still in flight sees released and
        // returns early.
        released = true;
        removeListeners();
    }

    public void removeListeners() {
        try {
            ViewTreeObserver observer = getViewTreeObserver();
            // Each field is nulled after removal, so a call from release followed by one from
            // onDetachedFromWindow removes nothing twice.
            if (scrollListener != null) {
                observer.removeOnScrollChangedListener(scrollListener);
                scrollListener = null;
            }
            if (layoutListener != null) {
                observer.removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
            }
            if (focusListener != null) {
                observer.removeOnWindowFocusChangeListener(focusListener);
                focusListener = null;
            }
            if (lifecycleCallbacks != null) {
                ((Application) getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                lifecycleCallbacks = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
