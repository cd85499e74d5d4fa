package io.pelvator.ads;

/**
 * Implemented by media views that take a click callback and can be released. The cleanup tasks
 * release them before removing them.
 */
public interface MainUiControl {

    void release();

    void setMianUIClick(AdCallback callback);
}
