/*
 * Wraps an okio Sink so that IO failures from write, flush and close go to a callback instead of
 * being thrown. After the first failure, later writes consume and drop their bytes, so the
 * caller's buffer still drains.
 */
package alrero;

import kotlin.jvm.functions.Function1;

import java.io.EOFException;
import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public final class ErrorReportingSink extends ForwardingSink {
    
    private final Function1 errorCallback;
    
    /**
     * Set on the first caught IOException and never cleared. Only write checks it; flush and close
     * still reach the delegate afterwards.
     */
    private boolean failed;

    public ErrorReportingSink(Sink sink, Function1 onError) {
        super(sink);
        this.errorCallback = onError;
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
            this.failed = true;
            this.errorCallback.invoke(e);
        }
    }

    @Override
    public void flush() {
        try {
            super.flush();
        } catch (IOException e) {
            this.failed = true;
            this.errorCallback.invoke(e);
        }
    }

    @Override
    public void write(Buffer buffer, long byteCount) throws EOFException {
        // After a failure, further data is discarded instead of written.
        if (this.failed) {
            buffer.skip(byteCount);
            return;
        }
        try {
            super.write(buffer, byteCount);
        } catch (IOException e) {
            this.failed = true;
            this.errorCallback.invoke(e);
        }
    }
}
