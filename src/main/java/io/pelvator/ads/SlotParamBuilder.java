/*
 * Copies one slot entry from the config response into a new CustomPlatData, adding the slot type
 * and uuid given by the caller.
 */
package io.pelvator.ads;

import io.pelvator.ads.open.data.ConfigDataRes;

public abstract class SlotParamBuilder {
    public static CustomPlatData buildSlotParams(int adType2, ConfigDataRes.SlotBean.SlotListBean bean, String uuid) {
        CustomPlatData customPlatData = new CustomPlatData();
        try {
            // A null bean returns the new object with its default fields, never null, and slotType
            // and uuid also stay unset.
            if (bean == null) {
                return customPlatData;
            }
            customPlatData.slotType = adType2;
            customPlatData.adWidth = bean.getAdWidth();
            customPlatData.adHeight = bean.getAdHeight();
            customPlatData.screenType = bean.getScreenType();
            customPlatData.adType = bean.getAdType();
            customPlatData.adModel = bean.getAdModel();
            customPlatData.at = bean.getAt();
            customPlatData.cutType = bean.getCutType();
            customPlatData.isHot = bean.getIsHot();
            customPlatData.isShake = bean.getIsShake();
            customPlatData.isFull = bean.getFull();
            customPlatData.nativeX = bean.getNativeX();
            customPlatData.selfRender = bean.getSelfRender();
            customPlatData.skipTime = bean.getSkipTime();
            customPlatData.slotId = bean.getSlotId();
            customPlatData.video = bean.getVideo();
            customPlatData.uuid = uuid;
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return customPlatData;
    }
}
