// Stand-in for the Adjust attribution SDK (not served): its log levels.
package com.adjust.sdk;

public enum LogLevel { INFO }
