// Stand-in for the Facebook SDK (not used here): the logging behaviours the app turns on.
package com.facebook;

public enum LoggingBehavior { APP_EVENTS }
