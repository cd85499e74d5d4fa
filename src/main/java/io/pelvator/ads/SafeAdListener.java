/*
 * Wraps an app's RewardShowListener so that no callback throws back into its caller: every method
 * runs inside try/catch and sends any throwable to CrashHandler. A null listener is allowed and
 * simply gets nothing. Clicks, closes and impressions first notify the RewardVideoAd (click
 * handling, close event dispatch with its video model, impression report) and only then forward to
 * the listener. Impressions pass at most once per impressionSent flag.
 */
package io.pelvator.ads;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 包装回调并捕获异常，关闭回调只触发一次
 */

public final class SafeAdListener implements RewardShowListener {


    /**
     * May be null; each callback checks it before forwarding.
     */
    public final RewardShowListener listener;
    /**
     * Must not be null. onClick, onClosed and onImpression dereference it, and the resulting
     * exception is only reported, so that event is not forwarded.
     */
    public final RewardVideoAd manager;

    public SafeAdListener(RewardVideoAd manager,RewardShowListener listener) {
        this.manager = manager;
        this.listener = listener;
    }


    @Override
    public void onShown() {
        try {
            if(listener !=null) listener.onShown();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onClick(String deeplink, String ldpUrl) {
        try{
            // The manager runs first; if it throws, the listener does not hear about the click.
            manager.handleAdClick(deeplink,ldpUrl);
            if(listener !=null) listener.onClick(deeplink,ldpUrl);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onClosed() {
        try{
            // The close event is dispatched before the listener is told, and a failure here skips
            // the listener.
            AdxEventVideoAction.dispatchCloseEvent(manager.videoModel);
            if(listener !=null) listener.onClosed();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onShowFailed(String errorCode, String errorMsg) {
        try{
            if(listener !=null) listener.onShowFailed(errorCode,errorMsg);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onReward() {
        try{
            if(listener !=null) listener.onReward();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onImpression() {
        try{
            // compareAndSet lets only the first onImpression through, even across threads. Later calls,
            // or a null flag, forward nothing.
            final AtomicBoolean closed = manager.impressionSent;
            if (closed != null && closed.compareAndSet(false, true)) {
                // The impression is reported to the manager before the listener sees it.
                manager.reportImpression();

                if(listener !=null) listener.onImpression();
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    };

    @Override
    public void onVideoStart() {
        try{
            if(listener !=null) listener.onVideoStart();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    };

    @Override
    public void onVideoEnd() {
        try{
            if(listener !=null) listener.onVideoEnd();
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public void onPlayError(String type, String message) {
        try{
            if(listener !=null) listener.onPlayError(type,message);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }
}
