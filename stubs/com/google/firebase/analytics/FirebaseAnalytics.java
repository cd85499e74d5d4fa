// Stand-in for Firebase Analytics (not served): prints each event with its parameters, and
// answers an app instance id that it makes once (none while collection is off).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        StringBuilder text = new StringBuilder();
        for (String key : params.keySet()) text.append(' ').append(key).append('=').append(params.get(key));
        System.out.println("Firebase logEvent " + name + standin.HiddenValues.mask(text));
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(collectionEnabled ? appInstanceId : null);
    }
}
