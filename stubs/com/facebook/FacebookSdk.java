// Stand-in for the Facebook SDK (its app-events service is not used here): keeps the settings
// the app makes.
package com.facebook;

import java.util.EnumSet;

public class FacebookSdk {
    static boolean autoLogAppEvents, advertiserIdCollection, debug;
    static final EnumSet<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollection = enabled;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
