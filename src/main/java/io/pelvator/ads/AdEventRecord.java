/*
 * Holds one ad event for reporting (ad id, source URL, app key, outcome, offset and error text)
 * plus the time since startTime, measured when the record is constructed.
 */
package io.pelvator.ads;

public final class AdEventRecord {
    public long offset = -1;
    public String adId;
    public long startTime;
    public String sourceUrl;
    public String appKey;
    public boolean isSuccess;
    public long elapsedTime;
    public String errorMessage;

    public AdEventRecord(String adId, long startTime, String sourceUrl, boolean isSuccess, String appKey, long offset, String errorMessage) {
        try {
            this.adId = adId;
            this.startTime = startTime;
            this.sourceUrl = sourceUrl;
            this.appKey = appKey;
            this.isSuccess = isSuccess;
            // Elapsed time is fixed when the record is built, e.g. a startTime 1500 ms earlier
            // gives 1500.
            this.elapsedTime = System.currentTimeMillis() - startTime;
            this.offset = offset;
            this.errorMessage = errorMessage;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
