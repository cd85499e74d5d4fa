/*
 * Turns throwables into stack-trace text and sends it through HttpRequestUtil.reportSdkException.
 * Caught errors go out tagged "e" from reportException, which the catch blocks across the package
 * call. Uncaught ones go out tagged "c" only when their trace mentions the io.pelvator.ad prefix,
 * and are then passed on to defaultHandler.
 */
package io.pelvator.ads;

import android.os.SystemClock;
import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler {
    public Thread.UncaughtExceptionHandler defaultHandler;
    public static volatile CrashHandler instance;

    /**
     * Lazily creates the one shared instance; the method is synchronized and also double-checks
     * inside the class lock.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Empty text is not sent, including the empty result of a failed conversion.
     */
    public static void reportException(final Throwable e) {
        try {
            String result = stackTraceToString(e);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("Pub Catch : " + result);
            }
            if (!TextUtils.isEmpty(result)) {
                HttpRequestUtil.reportSdkException(result, "e");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }


    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        PubLog.logMessage("PubExceptionHandler: uncaughtException:" + ex.getLocalizedMessage());
        try {
            String result = stackTraceToString(ex);
            PubLog.logMessage("PubExceptionHandler: result: " + result);
            if (!TextUtils.isEmpty(result)) {
                // Only crashes whose trace contains this package prefix are reported; other
                // uncaught exceptions go straight to defaultHandler.
                if (result.contains("io.pelvator.ad")) {
                    HttpRequestUtil.reportSdkException(result, "c");
                    // Holds the crashing thread for 1.5 seconds after sending, before
                    // defaultHandler gets the exception; on Android the default handler normally
                    // ends the process.
                    SystemClock.sleep(1500);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (defaultHandler != null) {
            // 提交给系统处理
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Writes the throwable's trace, then up to four of its causes again: deep counts the printed
     * causes and the loop breaks after the fourth. Returns an empty string when anything throws,
     * such as on a null throwable.
     */
    public static String stackTraceToString(Throwable throwable) {
        try {
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            throwable.printStackTrace(pw);

            Throwable cause = throwable.getCause();
            int deep = 0;

            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
                deep += 1;
                if (deep > 3) {
                    break;
                }
            }

            pw.close();
            return errors.toString();
        } catch (Throwable e) {
            PubLog.logMessage("CatchException: throwableInfo: " + e);
            return "";
        }
    }
}
