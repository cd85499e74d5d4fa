/*
 * Singleton that initializes PubAdSDK for the AppLovin MAX adapter and reports the outcome to
 * MAX's completion listener. Each call first mirrors MAX's verbose-logging setting into PubLogMax
 * and PubAdSDK debug mode. It then pushes the GDPR, CCPA and COPPA flags from the adapter
 * parameters into PubAdSDK. Next it checks mIsInit and validates the parameters, the custom
 * parameters, the app_id server parameter and the activity. Finally it calls PubAdSDK.init with
 * the activity's Application, and that init callback decides mIsInit.
 */
package io.pelvator.ads.max;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.sdk.AppLovinSdk;

import io.pelvator.ads.base.adapter.MediationInitCallback;
import io.pelvator.ads.open.init.PubAdSDK;

public class MaxPubInitManager {

    /**
     * Created once by getInstance and returned on every later call.
     */
    private static volatile MaxPubInitManager sInstance;
    /**
     * Set true only in onInitSuccess and back to false in onInitFail. It is read partway through
     * initialize to skip repeated work.
     */
    private volatile boolean mIsInit = false;


    private MaxPubInitManager() {
    }

    /**
     * Every failure path, including a thrown exception, reports INITIALIZED_FAILURE when a
     * listener is given. A call made after a successful init reports INITIALIZED_SUCCESS.
     */
    public synchronized void initialize(MaxAdapterInitializationParameters parameters, Activity activity, Context context, final MaxAdapter.OnCompletionListener onCompletionListener) {
        try {
            //请注意：SDK日志 跟 mediation 的最高日志联动的。
            final boolean isSdkOpenLog = AppLovinSdk.getInstance(context).getSettings().isVerboseLoggingEnabled();
            PubLogMax.setSdkOpenLog(isSdkOpenLog);
            PubAdSDK.setDebugMode(isSdkOpenLog);

            // Defaults used when parameters is null or a flag is unset: data collection allowed,
            // not do-not-sell, not age-restricted.
            boolean isGDPRDataCollection = true;
            boolean isCCPADoNotSell = false;
            boolean isCOPPAIsAgeRestrictedUser =false;
            if (null != parameters) {
                Boolean isUserConsent = parameters.hasUserConsent();
                // A null Boolean means MAX supplied no value for that flag, so the default above
                // is kept. For example, hasUserConsent() returning null leaves
                // isGDPRDataCollection true.
                if (null != isUserConsent) {
                    isGDPRDataCollection = isUserConsent;
                }
                Boolean doNotSell =parameters.isDoNotSell();
                if (null != doNotSell) {
                    isCCPADoNotSell = doNotSell;
                }
                Boolean ageRestrictedUser = parameters.isAgeRestrictedUser();
                if (null != ageRestrictedUser) {
                    isCOPPAIsAgeRestrictedUser = ageRestrictedUser;
                }
            }

            PubLogMax.e("MaxPubInitManager isGDPRDataCollection="+isGDPRDataCollection+" isCCPADoNotSell="+isCCPADoNotSell+" isCOPPAIsAgeRestrictedUser="+isCOPPAIsAgeRestrictedUser);
            // Applied before the mIsInit check, so every call updates the consent flags even when
            // init itself is skipped.
            PubAdSDK.setGDPRDataCollection(isGDPRDataCollection);
            PubAdSDK.setCCPADoNotSell(isCCPADoNotSell);
            PubAdSDK.setCOPPAIsAgeRestrictedUser(isCOPPAIsAgeRestrictedUser);

            // Already initialized: report success with an empty message and skip both validation
            // and PubAdSDK.init.
            if (mIsInit) {
                PubLogMax.e("MaxPubInitManager is already Init");
                if (null != onCompletionListener) {
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, "");
                }
                return;
            }

            if (null == parameters) {
                PubLogMax.e("MaxAdapterInitializationParameters is null");
                if (null != onCompletionListener) {
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "MaxAdapterInitializationParameters is null");
                }
                return;
            }
            // Custom parameters are only checked for null here; the app id is read from the server
            // parameters below.
            if (null == parameters.getCustomParameters()) {
                PubLogMax.e("MaxPubInitManager getCustomParameters null");
                if (null != onCompletionListener) {
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "getCustomParameters is null");
                }
                return;
            }


            //获取初始化参数:appId
            final String appId = parameters.getServerParameters().getString("app_id", "");

            PubLogMax.e("MaxPubInitManager appId=" + appId);

            // The SDK is initialized with activity.getApplication(), so a null activity ends the
            // call here with a failure.
            if (null == activity) {
                PubLogMax.e("MaxPubInitManager  activity is null");
                if (null != onCompletionListener) {
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "activity is null");
                }
                return;
            }



            if (!TextUtils.isEmpty(appId)) {
                // mIsInit changes only inside this callback, so the stored init state follows the
                // SDK's reported result rather than this method's return.
                PubAdSDK.init(activity.getApplication(), appId, new MediationInitCallback() {
                    @Override
                    public void onInitSuccess() {
                        PubLogMax.e("MaxPubInitManager  onInitSuccess");
                        if (null != onCompletionListener) {
                            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, "");
                        }
                        // Set after notifying the listener, so the listener runs while mIsInit is
                        // still false.
                        mIsInit = true;
                    }

                    @Override
                    public void onInitFail(String error) {
                        PubLogMax.e("MaxPubInitManager  onInitFail=" + error);
                        if (null != onCompletionListener) {
                            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, error);
                        }

                        // Reset so that the next initialize call retries PubAdSDK.init instead of
                        // reporting success.
                        mIsInit = false;
                    }
                });
                PubLogMax.e("MaxPubInitManager  init");
            } else {
                if (null != onCompletionListener) {
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "appId is Empty");
                }
            }
        } catch (Throwable e) {
            // e.getMessage() may be null, in which case null is both logged and passed to the
            // listener as the failure message.
            PubLogMax.e("MaxPubInitManager  Throwable=" + e.getMessage());
            e.printStackTrace();
            if (null != onCompletionListener) {
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, e.getMessage());
            }
        }

    }



    /**
     * Creates the instance on the first call and returns the same one afterwards. Both the method
     * lock and the class lock guard its creation.
     */
    public static synchronized MaxPubInitManager getInstance() {
        if (null == sInstance) {
            synchronized (MaxPubInitManager.class) {
                if (null == sInstance) {
                    sInstance = new MaxPubInitManager();
                }
            }
        }

        return sInstance;
    }
}
