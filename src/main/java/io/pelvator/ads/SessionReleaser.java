/*
 * Runnable that tears down a ViewManager's ad state: it releases and nulls the image, video and
 * web views and drops the response and listener references. Each field is nulled after use, so a
 * second run finds nothing to do. If a release throws, the error is reported and the fields after
 * it stay set.
 */
package io.pelvator.ads;

public final class SessionReleaser implements Runnable {

	public final ViewManager session;

    public SessionReleaser(ViewManager session) {
        this.session = session;
    }

	@Override
	public final void run() {
        try {
            if (this.session.imageView != null) {
                this.session.imageView.release();
                this.session.imageView = null;
            }
            if (this.session.adxResponse != null) {
                this.session.adxResponse = null;
            }
            if (this.session.listener != null) {
                this.session.listener = null;
            }
            if (this.session.videoView != null) {
                this.session.videoView.release();
                this.session.videoView = null;
            }
            if (this.session.webView != null) {
                this.session.webView.release();
                this.session.webView = null;
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
