/*
 * Runnable that builds the request JSON for one AdEventRecord and uploads it through EventUploader
 * with the code 9, reporting any failure.
 */
package io.pelvator.ads;

public final class ReportTask implements Runnable {
    
	public final AdEventRecord task;

    public ReportTask(AdEventRecord event) {
        this.task = event;
    }

	@Override
	public final void run() {
        try {
            EventUploader.uploadEvent(ReportJsonUtil.buildNetJson(this.task), 9);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
