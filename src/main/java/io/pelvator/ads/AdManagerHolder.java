package io.pelvator.ads;

/**
 * Holds the ad view's listener for the shake feature; the views clear it when they are destroyed.
 */
public final class AdManagerHolder {
    private static final AdManagerHolder INSTANCE = new AdManagerHolder();
    public Object listener;

    public static AdManagerHolder getInstance() {
        return INSTANCE;
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }
}
