/*
 * Runnable that deletes the file at path only when it exists and is a regular file; a null or
 * empty path and directories are left alone, and the delete result is only logged.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.io.File;

public final class DeleteFileTask implements Runnable {
    public final String path;

    public DeleteFileTask(String path) {
        this.path = path;

    }

    @Override
    public final void run() {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                boolean isDelete = file.delete();
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("isDelete=" + isDelete);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
