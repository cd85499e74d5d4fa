/*
 * Five callbacks a banner source fires: enter, show failure, click, impression and close.
 */
package io.pelvator.ads;

/**
 * 广告事件回调
 */
public interface BannerEventListener {
    void onEnter();

    void onShowFailed(String par1, String par2);

    void onClick(String par1, String par2);

    void onImpression();

    void onClosed();

}
