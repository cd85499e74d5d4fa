/*
 * Uploads a device JSON built for "appStart" through EventUploader with argument 6, reporting any
 * failure to CrashHandler.
 */
package io.pelvator.ads;

public final class AppStartReportTask implements Runnable {
    @Override
    public final void run() {

        try {
            EventUploader.uploadEvent(ReportJsonUtil.buildDeviceJson("appStart"), 6);
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }
}
