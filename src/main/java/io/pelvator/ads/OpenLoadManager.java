/*
 * Drives one ad load for a placement. load() first validates the context and placement id, then
 * creates a fresh AdSourceInfo tagged with a UUID and reports the request on the background
 * scheduler. It next arms a main-thread timeout from the slot config and starts a config fetch
 * through ConfigLoadCallback. loadSource builds the source list, a handler and a fresh
 * AdAvailability, then hands off to the subclass's loadSources. The finished flag makes error
 * delivery one-shot, and destroy nulls it so that later errors and timeouts are ignored.
 * notifyBidWin and notifyBidLoss act on the winner recorded in adLoader.
 */
package io.pelvator.ads;

import android.content.Context;
import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.open.data.ConfigDataRes;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OpenLoadManager extends ContextHolder implements AdLoadSourceListener {
    public String adType;
    public String placementId;
    public int slotType;
    /**
     * notifyError's compareAndSet flips this from false to true, so only the first caller
     * dispatches an error. After destroy it is null, and notifyError and scheduleTimeout then do
     * nothing.
     */
    public AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Replaced on each load call and tagged with a random UUID in extraInfo. notifyError passes it
     * to the failure report.
     */
    public AdSourceInfo loadInfo;

    /**
     * The same instance is posted by scheduleTimeout and removed by cancelScheduled. Because
     * scheduleTimeout cancels before posting, at most one copy is ever pending.
     */
    public LoadTimeoutTask timeoutRunnable;
    /**
     * Replaced by each loadSource call. The bid notifications read its winner, and destroy
     * releases it.
     */
    public AdAvailability adLoader;

    /**
     * The interstitial argument is stored as slotType. If anything here throws, timeoutRunnable
     * stays null and scheduleTimeout will never post a timeout.
     */
    public OpenLoadManager(Context context, String placementId, int interstitial, String type) {
        try {
            this.setContext(context);
            this.slotType = interstitial;
            this.adType = type;
            this.placementId = placementId;
            PubLog.logMessage("BaseOpenLoadManager type=" + type + " this=" + this);
            timeoutRunnable = new LoadTimeoutTask(this);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Subclasses start the real source requests here. The handler is built from this manager and
     * the load info.
     */
    public abstract void loadSources(AdSourceList availableSources, AdLoadSourceHandler adLoadListener);

    public void destroy() {
        try {
            this.destroyActivity();
            // The pending timeout must be removed before timeoutRunnable is cleared, because
            // cancelScheduled can only remove a runnable it still holds.
            cancelScheduled();
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseOpenLoadManager destroy " + this);
            }
            timeoutRunnable = null;
            // Setting finished to null, rather than true, turns later notifyError and
            // scheduleTimeout calls into no-ops through their null checks.
            if (null != finished) {
                finished = null;
            }
            if (null != adLoader) {
                adLoader.destroy();
                adLoader = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * 设置加载超时：若加载尚未结束，则在超时后执行超时任务
     *
     * @param tolerateTime 超时时间
     */
    public final void scheduleTimeout(long tolerateTime) {
        try {
            // Cancelling first means repeated calls leave one pending timeout, timed from the
            // latest call.
            this.cancelScheduled();
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseOpenLoadManager loadDefaultTimeOver   " + "start =" + DateUtil.getDateTime() + " tolerateTime=" + tolerateTime + " isFinished=" + finished);
            }
            // No timeout is armed once loading has finished or after destroy.
            if (null != finished && !finished.get()) {
                if (timeoutRunnable != null) {
                    try {
                        MainThreadPoster.handler.postDelayed(timeoutRunnable, tolerateTime);
                    } catch (Throwable e) {
                        CrashHandler.reportException(e);
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final synchronized void cancelScheduled() {
        try {
            boolean nullAdTimeoutTask = timeoutRunnable == null;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseOpenLoadManager cancelScheduled " + "(null==mAdTimeoutRunnable)=" + nullAdTimeoutTask);
            }
            if (timeoutRunnable != null) {
                try {
                    MainThreadPoster.handler.removeCallbacks(timeoutRunnable);
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    // 加载失败，分发错误消息

    public final void notifyError(final PubAdError error, AdSource adSource) {
        try {
            // The timeout is cancelled even when this call loses the race, so a late error still
            // disarms it.
            this.cancelScheduled();
            // With two failures racing, only the first passes compareAndSet and reports and
            // notifies; later calls return quietly.
            if (this.finished != null && this.finished.compareAndSet(false, true)) {
                final AdSourceInfo mLInfo = this.loadInfo;
                String errorCode = "";
                String errorStr = "";
                // A null error is still dispatched, and it is reported with an empty code and
                // message.
                if (error != null) {
                    errorCode = error.getCode();
                    errorStr = error.getFullErrorInfo();
                }
                try {
                    // 使用调度器提交任务
                    ThreadPoolHolder.getInstance().getScheduler().schedule(
                            new AdLoadFailTask(adSource, mLInfo, errorCode, errorStr),
                            0,
                            TimeUnit.SECONDS
                    );
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
                // The failure report runs on the background scheduler, while the listener
                // notification is posted to the main thread.
                MainThreadPoster.post(new NotifyErrorTask(this, error));
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Tells the winning source's adapter first, then queues a loss report. If any link in the
     * chain adLoader, winner, platform is null, the method returns silently without reporting.
     */
    public final void notifyBidLoss() {
        try {
            AdAvailability availability = this.adLoader;
            if (availability == null) return;

            AdSource adSource = availability.winner;
            if (adSource == null) return;

            AdSourceAdapter platform = adSource.platform;
            if (platform == null) return;

            platform.sendBidLoss();

            adSource = availability.winner;
            // 获取调度器并提交任务
            // 提交任务到线程池
            ThreadPoolHolder.getInstance().getScheduler().schedule(
                    new BidLossTask(adSource, adSource.request),
                    0,
                    TimeUnit.SECONDS
            );

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Follows the same chain as notifyBidLoss. The price goes only into the scheduled
     * BidReportTask, not to the adapter's sendBidWin.
     */
    public final void notifyBidWin(double price) {
        try {
            AdAvailability availability = this.adLoader;
            if (availability == null) return;

            AdSource adSource = availability.winner;
            if (adSource == null) return;

            AdSourceAdapter platform = adSource.platform;
            if (platform == null) return;

            platform.sendBidWin();

            adSource = availability.winner;
            // 获取调度器并提交任务
            // 提交任务到线程池
            ThreadPoolHolder.getInstance().getScheduler().schedule(
                    new BidReportTask(adSource, adSource.request, price),
                    0,
                    TimeUnit.SECONDS
            );

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final void loadSource(AdSourceInfo info, ConfigDataRes.SlotBean.SlotListBean slotListBean) {

        try {

            AdSourceList availableSources = new AdSourceList(info, slotListBean);

            AdLoadSourceHandler adLoadListener = new AdLoadSourceHandler(this, info);
            PubLog.logMessage("BaseOpenLoadManager loadSource finish=" + (finished != null ? finished.get() : false));

            // A fresh AdAvailability for each call means no winner from an earlier load carries
            // over.
            adLoader = new AdAvailability();// 创建一个新的AdAvailability实例


            loadSources(availableSources, adLoadListener);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final void load() {
        try {

            final String placementId = this.placementId;
            final Context context = this.getPubContext();

            PubAdError error = null;
            try {
                // The context is checked before the placement id, so if both are missing only
                // CONTEXT_NULL is reported.
                if (context == null) {
                    error = new PubAdError(AdBaseError.CONTEXT_NULL);
                } else if (TextUtils.isEmpty(placementId)) {
                    error = new PubAdError(AdBaseError.PLACEMENT_ID_EMPTY);
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
                // If building the error itself throws, the load continues as if validation had
                // passed.
                error = null;
            }

            if (error != null) {
                // loadInfo is assigned only after validation. This error is therefore reported
                // with the previous load's info, or with null on a first load.
                notifyError(error, null);
                return;
            }

            String uuid = UUID.randomUUID().toString();
            loadInfo = new AdSourceInfo(adType, slotType, placementId);
            loadInfo.extraInfo = uuid;

            try {
                ThreadPoolHolder.getInstance().getScheduler().schedule(
                        new AppRequestTask(loadInfo),
                        0,
                        TimeUnit.SECONDS
                );
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }

            PubLog.logMessage("BaseOpenLoadManager uuid=" + uuid + " placementId=" + placementId);

            final ConfigHolder mDataApiModel = ConfigHolder.getInstance();
            // 获取超时时间
            long time = 60000;
            ConfigDataRes.SlotBean.SlotListBean slotListBean = mDataApiModel.getSlot(this.placementId, this.slotType);
            if (slotListBean != null) {
                time = slotListBean.getTimeout();
            }
            if (time <= 0) {
                time = 60000;
            }

            PubLog.logMessage("BaseOpenLoadManager time=" + time);

            // The timeout is armed before the config fetch starts. A fetch that never calls back
            // still ends with the timeout task.
            scheduleTimeout(time);
            ConfigUtils.loadConfig(new ConfigLoadCallback(this));

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
