/*
 * Watches one ad container and decides from its on-screen geometry when to report the ad shown,
 * when to report an impression, and whether its video should play. The constructor registers
 * scroll, window-focus and global-layout listeners on the container's ViewTreeObserver, plus an
 * activity-lifecycle callback. Those listeners call handleVisibility. handleVisibility calls
 * isRectVisible, which may fire onAdShown, and then calls reportExposure once the half-area test
 * passes. Only reportExposure sets click and close listeners on the supplied views.
 * unregisterListeners removes the three tree-observer listeners and leaves the lifecycle callback
 * in place.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import io.pelvator.ads.base.log.PubLog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Tracks one ad container on screen. It fires onAdShown once, when any pixel is first visible. It
 * fires onExposure once, when at least half the area is visible. It also starts or stops video
 * playback as visibility changes.
 */
public final class CustomNativeExposure {

    public boolean enabled = true;

    public AdDestroyer mNativeAdListener;

    /**
     * Only a weak reference to the activity is kept, so this tracker does not keep a finished
     * activity in memory. The activity is read only to decide whether to register the lifecycle
     * callback.
     */
    public WeakReference activityReference;
    public ViewGroup container;
    public List clickViews;
    public List closeViews;

    /** 是否已经上报过曝光 */
    public volatile boolean exposed;

    /**
     * Set after onAdShown even if the callback throws, so onAdShown is attempted at most once per
     * instance.
     */
    public boolean shownNotified = false;

    public ActivityVisibilityCallbacks lifecycleListener;
    public ScrollChangeListener scrollListener;
    public WindowFocusListener windowFocusListener;
    public LayoutExposureListener layoutListener;

    public CustomNativeExposure(
            Activity activity,
            ViewGroup container,
            List clickViews,
            List closeViews,
            AdDestroyer nativeAdListener) {
        try {
            activityReference = new WeakReference<>(activity);

            this.container = container;
            this.clickViews = clickViews;
            this.closeViews = closeViews;
            this.mNativeAdListener = nativeAdListener;

            registerListeners();
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * With a null container no tree-observer listeners are added, but the lifecycle callback can
     * still be registered. The lifecycle callback is registered only while the activity reference
     * is still live.
     */
    public final void registerListeners() {
        try {
            View rootView = container;
            if (rootView != null) {
                scrollListener = new ScrollChangeListener(this);
                windowFocusListener = new WindowFocusListener(this);
                layoutListener = new LayoutExposureListener(this);
                rootView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                rootView
                        .getViewTreeObserver()
                        .addOnWindowFocusChangeListener(windowFocusListener);
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            lifecycleListener = new ActivityVisibilityCallbacks(this);
            if (activityReference.get() != null) {
                AdSdkManager.getInstance();
                if (lifecycleListener != null) {
                    try {
                        PubActivityLifecycle.getInstance().registerCallback(lifecycleListener);
                    } catch (Throwable throwable) {
                        CrashHandler.reportException(throwable);
                    }
                }
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * 判断 View 是否至少有一半面积在窗口内可见；首次出现可见区域时回调 onAdShown。
     */
    public final boolean isRectVisible() {
        try {
            View rootView = container;
            if (rootView == null) {
                return false;
            }

            int width = rootView.getWidth();
            int height = rootView.getHeight();

            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomNativeExposureUtil isRectVisible: width()=" + width + " height=" + height);
            }

            // A zero size means the view has no area yet. It returns false before any onAdShown can
            // fire.
            if (width == 0 || height == 0) {
                return false;
            }

            boolean isVisible = false;
            Rect localRect = new Rect();
            boolean isShow = rootView.isShown();
            // 检查控件是否在窗口中可显示
            boolean isLocalVisibleRect = rootView.getLocalVisibleRect(localRect);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomNativeExposureUtil isRectVisible: isShown=" + isShow + " isLocalVisibleRect="
                        + isLocalVisibleRect);
            }
            if (isShow && isLocalVisibleRect) {
                // This is the visible area in pixels of the part of the view inside the window. A
                // positive value means at least one pixel shows.
                int locVisibleRect = (localRect.right - localRect.left) * (localRect.bottom - localRect.top);
                if (PubLog.debugEnabled) {
                    int i = (localRect.right - localRect.left) * (localRect.bottom - localRect.top);
                    int i1 = (localRect.right - localRect.left) * (localRect.bottom - localRect.top);
                    PubLog.logMessage("CustomNativeExposureUtil isRectVisible: width * height=" + width * height
                            + " (rect.right - rect.left) * (rect.bottom - rect.top)=" + i
                            + " 左移一位=" + (i1 << 1));
                }
                // onAdShown only needs a non-empty visible rect, which is looser than the half-area
                // test below. So onAdShown can fire well before exposure.
                if (!shownNotified && locVisibleRect > 0) {
                    try {
                        if (mNativeAdListener != null) {
                            CallbackWrapper cb = mNativeAdListener.holder.showListener;
                            if (cb != null) {
                                cb.onAdShown();
                            }
                        }
                    } catch (Throwable throwable) {
                        CrashHandler.reportException(throwable);
                    }
                    shownNotified = true;
                }
                // Half-area test that avoids division: the full area must be no more than twice
                // the visible area. For example, a 100x200 view (20000) with a 100x100 visible
                // rect (10000, doubled to 20000) passes, and with a 100x99 visible rect (9900,
                // doubled to 19800) it fails.
                isVisible = (width * height) <= ((localRect.right - localRect.left) * (localRect.bottom - localRect.top) << 1);
            }

            return isVisible;
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
            return false;
        }
    }

    /**
     * Fires onAdImpression and then marks the ad exposed. The flag is set even if the callback
     * throws, so handleVisibility will not call this again for the same instance.
     */
    public final void reportExposure() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomNativeExposureUtil exposure ");
            }

            // 交给监听器处理曝光上报
            if (mNativeAdListener != null) {
                try {
                    CallbackWrapper cb = mNativeAdListener.holder.showListener;
                    if (cb != null) {
                        cb.onAdImpression();
                    }
                } catch (Throwable throwable) {
                    CrashHandler.reportException(throwable);
                }
            }

            // 标记已曝光
            exposed = true;
            // Set click listeners on the click views
            if (clickViews != null && !clickViews.isEmpty()) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("CustomNativeExposureUtil clickList.size()= " + clickViews.size());
                }
                // Each listener receives its list index, so a click can be matched to its view.
                // Null entries are skipped but still use up an index.
                for (int mI = 0; mI < clickViews.size(); mI++) {
                    View view = (View) clickViews.get(mI);
                    if (view != null) {
                        view.setOnClickListener(new ExposureClickListener(this, mI));
                    }
                }
            }

            // Set close listeners on the close views
            if (closeViews != null && !closeViews.isEmpty()) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("CustomNativeExposureUtil closeList.size()= " + closeViews.size());
                }
                // Close views get listeners only after exposure. Before then, taps on them do
                // nothing through this class.
                for (int m2I = 0; m2I < closeViews.size(); m2I++) {
                    View view = (View) closeViews.get(m2I);
                    if (view != null) {
                        view.setOnClickListener(new CloseClickListener(this, m2I));
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * A listener field is cleared only after it has actually been removed. If the container is
     * null, the fields stay set and the call does nothing.
     */
    public final void unregisterListeners() {
        try {
            if (scrollListener != null) {
                View rootView = container;
                if (rootView != null) {
                    rootView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                    scrollListener = null;
                }
            }

            if (windowFocusListener != null) {
                View rootView1 = container;
                if (rootView1 != null) {
                    rootView1.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
                    windowFocusListener = null;
                }
            }

            if (layoutListener != null) {
                View rootView2 = container;
                if (rootView2 != null) {
                    rootView2.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    layoutListener = null;
                }
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * visible is the caller's view of whether the screen is active, for example from resume/pause
     * or focus events. Geometry is checked against it separately, and both must be true for
     * exposure or playback.
     */
    public final void handleVisibility(boolean visible) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomNativeExposureUtil isResume= " + visible + " isExposure=" + exposed);
            }

            // This runs on every call, so onAdShown can fire even when visible is false or exposure
            // was already reported.
            boolean isVisible = isRectVisible();

            // If the view was not exposed before and now becomes visible, report exposure
            if (!exposed && visible) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("CustomNativeExposureUtil isViewVisible: isRectVisible=" + isVisible);
                }
                if (isVisible) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("CustomNativeExposureUtil becomeVisible: ");
                    }
                    reportExposure();
                }
            }

            // Playback follows both flags: the video starts only when the half-area test passes
            // and visible is true, and it stops otherwise. This runs on every call, even after
            // exposure.
            boolean needVideoPlay = isVisible && visible;

            // Without a listener there is no holder, so there is no media container and no video
            // to start or stop.
            if (mNativeAdListener == null) {
                return;
            }

            try {
                if (needVideoPlay) {
                    NativeAdContainer container = mNativeAdListener.holder.mediaContainer;
                    if (container == null) {
                        return;
                    }
                    AdViewHelper.setVideoPlaying(container.mediaView, true);
                } else {
                    NativeAdContainer container = mNativeAdListener.holder.mediaContainer;
                    if (container == null) {
                        return;
                    }
                    AdViewHelper.setVideoPlaying(container.mediaView, false);
                }
            } catch (Throwable throwable) {
                CrashHandler.reportException(throwable);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
