package io.pelvator.ads;

import io.pelvator.ads.open.data.ConfigDataRes;

/**
 * The slot that a load was made for, with the load's facts; AdSourceFilter makes its sources.
 */
public final class AdSourceList {
    public final AdSourceInfo info;
    public final ConfigDataRes.SlotBean.SlotListBean slotListBean;

    public AdSourceList(AdSourceInfo info, ConfigDataRes.SlotBean.SlotListBean slotListBean) {
        this.info = info;
        this.slotListBean = slotListBean;
    }
}
