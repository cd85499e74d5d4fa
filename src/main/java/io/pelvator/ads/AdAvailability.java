/*
 * Loads every source of one request through a new AdLoadManager, then serves the winner.
 * loadSources must run before isReady or show has anything to answer. isReady and show read winner
 * once into a local, so each call works on one value. destroy drops the manager, handler and
 * winner. Errors go to CrashHandler instead of being thrown.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.view.ViewGroup;

import io.pelvator.ads.base.log.PubLog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The sources of one load: it loads them all, keeps the winner that LoadSourceCallback picks, and
 * answers for it (ready, show).
 */
public final class AdAvailability extends ContextHolder {
    public AdLoadManager loadManager;
    public AdLoadSourceHandler listener;
    public volatile AdSource winner;

    public void loadSources(ArrayList<AdSource> sources, AdLoadSourceHandler handler) {
        try {
            listener = handler;
            loadManager = new AdLoadManager();
            loadManager.setContext(getPubContext());
            // The manager gets the caller's list object itself.
            loadManager.results = sources;
            loadManager.callback = new LoadSourceCallback(this, handler);
            for (AdSource source : sources) {
                loadManager.loadAd(source, source.platform);
            }
            // With no sources, no loadAd call is made, so the finished check is run here directly.
            if (sources.isEmpty()) {
                loadManager.checkLoadFinished();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /** Whether the winner can be shown; each answer is reported as a platReady event. */
    public boolean isReady() {
        AdSource source = winner;
        // A winner whose platform is null counts as not ready.
        boolean ready = source != null && source.platform != null && source.platform.isReady();
        try {
            if (source != null) {
                // The report is scheduled with no delay and is not awaited, so isReady returns at
                // once. A not-ready answer is reported too.
                ThreadPoolHolder.getInstance().getScheduler().schedule(new PlatReadyTask(source, source.request, ready), 0L, TimeUnit.SECONDS);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return ready;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public void show(Activity activity, ViewGroup container) {
        try {
            AdSource source = winner;
            PubLog.logMessage("AdAvailability show winner=" + (source != null));
            // Without a winner or platform, show does nothing and reports nothing.
            if (source != null && source.platform != null) {
                source.platform.show(activity, container);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void destroy() {
        try {
            destroyActivity();
            if (loadManager != null) {
                loadManager.destroy();
            }
            loadManager = null;
            listener = null;
            winner = null;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
