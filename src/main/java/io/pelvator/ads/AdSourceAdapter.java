package io.pelvator.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Common contract that each ad platform implements for loading, showing, readiness and bid win or
 * loss notices.
 */
public abstract class AdSourceAdapter {

    public abstract void startLoad();

    public abstract void loadAd(Context context, CustomPlatDataBase cpf);

    public abstract void showAd(CustomPlatDataBase full, MediationInitCallbackImpl mediationInitCallback);

    public AdLoadListener loadListener;

    public abstract ConfigItem getAdSource();

    public abstract void bindListener(AdSourceEventReporter reporter);

    public abstract boolean isReady();

    public abstract void sendBidLoss();

    public abstract void sendBidWin();

    /** Shows the loaded ad; sources that are shown as views by their host have nothing to do. */
    public void show(Activity activity, ViewGroup container) {
    }

}
