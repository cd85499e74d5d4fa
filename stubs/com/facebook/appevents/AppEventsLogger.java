// Stand-in for the Facebook SDK's AppEventsLogger (its app-events service is not used here):
// prints each event it is handed.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        System.out.println("Facebook logEvent " + eventName);
    }
}
