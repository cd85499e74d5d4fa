/*
 * Holds one ad source's identity and prices. The constructor fills them from a request, the slot
 * list and the platform's source entry, and builds the adapter config. applyEcpm later turns a
 * loaded ad's eCPM into bid and final prices and wraps them in a SourceBid. A failure part way
 * through either is reported and leaves the remaining fields at their defaults.
 */
package io.pelvator.ads;

import io.pelvator.ads.open.data.ConfigDataRes;

public final class AdSource {
    public AdSourceInfo request;
    public AdSourceAdapter platform;
    public String platId;
    public String slotId;
    public double ratio = 1.0D;
    public String appId;
    public String placementId;
    public String sourceTag;
    public int adType;
    public double fixedPrice;
    public double bidPrice;
    public String platAppId;
    public String platSlotId;
    public CustomPlatDataBase adapterConfig;
    public double finalPrice;
    public boolean isBid = false;
    public boolean platIsBid = false;
    public double ecpm;
    public double platFixedPrice;
    public SourceBid sourceBidder;
    public String platName;
    public String platKey;
    /**
     * Volatile so reads see the latest value; writes go through the synchronized setState.
     */
    public volatile int state = 0;

    public AdSource(AdSourceInfo info, AdSourceList sourceList, ConfigDataRes.SlotBean.SlotListBean.SourceBean sourceBean, AdSourceAdapter adapter) {
        try {
            request = info;
            platform = adapter;
            if (info != null) {
                slotId = info.adId;
                adType = info.priority;
                appId = info.tag;
                placementId = info.extraInfo;
            }
            ConfigDataRes.SlotBean.SlotListBean slotListBean = sourceList.slotListBean;
            // Without a slot list entry the slot counts as non-bidding with a fixed price of zero.
            if (slotListBean != null) {
                isBid = slotListBean.getIsBid();
                if (!isBid) {
                    fixedPrice = slotListBean.getFixedPrice();
                }
            }
            platId = sourceBean.getPlatId();
            platAppId = sourceBean.getPlatAppid();
            platSlotId = sourceBean.getPlatSlotId();
            ratio = sourceBean.getPlatRatio();
            platIsBid = sourceBean.getPlatIsBid();
            if (!platIsBid) {
                platFixedPrice = sourceBean.getPlatFixedPrice();
            }
            // Only platform id "10" gets the adx tag and slot-specific parameters; all others get
            // a plain config and keep a null tag.
            if ("10".equals(sourceBean.getPlatId())) {
                sourceTag = "adx";
                adapterConfig = SlotParamBuilder.buildSlotParams(adType, slotListBean, placementId);
            } else {
                adapterConfig = new CustomPlatDataBase();
            }
            adapterConfig.platAppid = platAppId;
            adapterConfig.platSlotId = platSlotId;
            // A non-bidding platform uses its fixed price as the floor; the early return keeps the
            // bid floor below from overwriting it.
            if (!platIsBid) {
                adapterConfig.platBidFloor = sourceBean.getPlatFixedPrice();
                return;
            }
            adapterConfig.platBidFloor = sourceBean.getPlatBidFloor();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Slot mode decides the bid price: a bidding slot bids eCPM times ratio, a fixed slot bids its
     * fixed price. Platform mode picks eCPM from the result or from its fixed price. Example:
     * fixed slot price 3.0, fixed platform price 4.0 and ratio 0.5 give ecpm 4.0, bidPrice 3.0 and
     * finalPrice 2.0.
     */
    public final void applyEcpm(NativeAdResult result) {
        try {
            if (isBid) {
                if (platIsBid) {
                    ecpm = result.getEcpm();
                    bidPrice = ecpm * ratio;
                } else {
                    ecpm = platFixedPrice;
                    bidPrice = ecpm * ratio;
                }
                finalPrice = bidPrice;
            } else {
                if (platIsBid) {
                    ecpm = result.getEcpm();
                    bidPrice = fixedPrice;
                    finalPrice = ecpm * ratio;
                } else {
                    ecpm = platFixedPrice;
                    bidPrice = fixedPrice;
                    finalPrice = ecpm * ratio;
                }
            }
            sourceBidder = new SourceBid(this, result);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
