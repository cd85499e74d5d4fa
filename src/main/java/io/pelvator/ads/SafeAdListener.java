package io.pelvator.ads;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 包装回调并捕获异常，关闭回调只触发一次
 */

public final class SafeAdListener implements RewardShowListener {


    /**
     * Wrapped listener; it may be null, and every forward below checks for that.
     */
    public final RewardShowListener listener;
    /**
     * Must not be null. onTrackEvent, onShow and onClose dereference it, and the resulting
     * exception is only reported, so that event is not forwarded.
     */
    public final RewardVideoAd manager;

    public SafeAdListener(RewardVideoAd manager,RewardShowListener listener) {
        this.manager = manager;
        this.listener = listener;
    }


    @Override
    public void onLoaded() {
        // Exceptions thrown by the wrapped listener are reported here and never reach the ad code
        // that fired the callback.
        try {
            if(listener !=null) listener.onLoaded();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onTrackEvent(String adType, String adId) {
        try{
            // The manager is notified before the listener. If it throws, the listener does not get
            // this event.
            manager.handleAdClick(adType,adId);
            if(listener !=null) listener.onTrackEvent(adType,adId);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onShow() {
        try{
            AdxEventVideoAction.dispatchCloseEvent(manager.videoModel);
            if(listener !=null) listener.onShow();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onError(String adPosId, String errorMsg) {
        try{
            if(listener !=null) listener.onError(adPosId,errorMsg);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onComplete() {
        try{
            if(listener !=null) listener.onComplete();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onClose() {
        try{
            // compareAndSet lets only the first onClose through, even across threads. Later calls,
            // or a null flag, forward nothing.
            final AtomicBoolean closed = manager.impressionSent;
            if (closed != null && closed.compareAndSet(false, true)) {
                // The manager learns of the close before the listener does.
                manager.reportImpression();

                if(listener !=null) listener.onClose();
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    };

    @Override
    public void onClick() {
        try{
            if(listener !=null) listener.onClick();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    };

    @Override
    public void onDismiss() {
        try{
            if(listener !=null) listener.onDismiss();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onEvent(String type, String good) {
        try{
            if(listener !=null) listener.onEvent(type,good);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }
}
