/*
 * Queued SDK event that carries an event string and a numeric type. The two-argument constructor
 * makes a new key of the form <millis>_<random UUID>. The three-argument one keeps a key given by
 * the caller and takes its arguments in a different order.
 */
package io.pelvator.ads;

import java.util.UUID;

public final class SdkEvent {

    public String keyId;
    public int eventType;
    public String eventString;

    public SdkEvent(String event, int eventType) {
        try {
            this.keyId = System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
            this.eventType = eventType;
            this.eventString = event;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public String toString() {
        return "SdkEvent{keyId='" + this.keyId + '\'' + ", eventType=" + this.eventType + ", eventString='" + this.eventString + '\'' + '}';
    }

    public SdkEvent(String keyId, int eventType, String eventString) {
        this.keyId = keyId;
        this.eventType = eventType;
        this.eventString = eventString;
    }
}
