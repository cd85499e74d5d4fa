/*
 * Turns a slot's configured sources into AdSource objects. A bean is kept only if its platId is
 * "10" and the slot's priority maps to an adapter; any other bean is skipped silently. A null
 * list, slot or source list gives an empty result.
 */
package io.pelvator.ads;

import io.pelvator.ads.open.data.ConfigDataRes;

import java.util.ArrayList;

/**
 * Makes the sources of a slot. Only the SDK's own exchange (platId "10") has an adapter here; its
 * adapter is the one of the slot's ad type.
 */
public abstract class AdSourceFilter {
    public static ArrayList<AdSource> filter(AdSourceList list) {
        ArrayList<AdSource> sources = new ArrayList<>();
        try {
            if (list == null || list.slotListBean == null || list.slotListBean.getSource() == null) {
                return sources;
            }
            for (ConfigDataRes.SlotBean.SlotListBean.SourceBean bean : list.slotListBean.getSource()) {
                // priority is read as the slot type. For example, 4 gives a NativeAdAdapter, while
                // 0 or 6 give none, so that bean adds nothing.
                AdSourceAdapter adapter = "10".equals(bean.getPlatId()) ? adapterFor(list.info.priority) : null;
                if (adapter != null) {
                    sources.add(new AdSource(list.info, list, bean, adapter));
                }
            }
        } catch (Throwable e) {
            // Sources built before an exception are still returned.
            CrashHandler.reportException(e);
        }
        return sources;
    }

    private static AdSourceAdapter adapterFor(int slotType) {
        switch (slotType) {
            case 1:
                return new BannerAdxAdapter();
            case 2:
                return new AdAdapter();
            case 3:
                return new CustomPlatAdapter();
            case 4:
                return new NativeAdAdapter();
            case 5:
                return new AdLoaderAdapter();
            default:
                return null;
        }
    }
}
