package io.pelvator.ads;

/**
 * 广告回调接口
 */
public interface AdCallback {
    /**
     * The media view was clicked.
     */
    void onClick();
    /**
     * A link in the web view was clicked; url is its address.
     */
    void onUrlClick(String url);
}
