// Stand-in for AppLovin MAX (an ad service, not served): the SDK. initialize tells the listener on
// the main looper; the event service and the mediation debugger print what they get.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private static Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinEventService eventService =
            (name, parameters) -> System.out.println("  [AppLovin] event " + name + " " + parameters);
    private AppLovinSdkInitializationConfiguration configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        AppLovinSdk.context = context.getApplicationContext();
        return instance;
    }

    /** The application context that the SDK was last given (banner views are made in it). */
    public static Context context() {
        return context;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            this.configuration = configuration;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void showMediationDebugger() {
        System.out.println("  [AppLovin] mediation debugger: mediation provider "
                + (configuration == null ? "none (not initialized)" : configuration.getMediationProvider()) + ", user id "
                + settings.getUserIdentifier() + ", extra parameters " + settings.extraParameterNames());
    }
}
