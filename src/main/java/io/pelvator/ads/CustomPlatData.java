/*
 * Holds per-slot settings for a custom ad platform as public mutable fields, with a toString that
 * prints every field for logging.
 */
package io.pelvator.ads;

import io.pelvator.ads.open.data.ConfigDataRes;

import java.util.List;

public final class CustomPlatData extends CustomPlatDataBase {

    public int slotType;
    public int adWidth;
    public int adHeight;
    public int adType;

    public List adModel;
    public int at;
    public int cutType;
    /**
     * These flags are boxed Booleans, so they can be null and print as "null"; unboxing one that
     * is null would throw.
     */
    public Boolean isHot;
    public Boolean isShake;

    public Boolean isFull;
    public ConfigDataRes.SlotBean.SlotListBean.NativeXBean nativeX;
    public int skipTime;

    public String slotId;

    public ConfigDataRes.SlotBean.SlotListBean.VideoBean video;
    public String uuid;
    public int screenType;

    @Override
    public String toString() {
        // slotId and uuid are wrapped in single quotes, while the list and bean fields print
        // through their own toString.
        return "CustomPlatData{" +
                "slotType=" + slotType +
                ", adWidth=" + adWidth +
                ", adHeight=" + adHeight +
                ", adType=" + adType +
                ", adModel=" + adModel +
                ", at=" + at +
                ", cutType=" + cutType +
                ", isHot=" + isHot +
                ", isShake=" + isShake +
                ", isFull=" + isFull +
                ", nativeX=" + nativeX +
                ", skipTime=" + skipTime +
                ", slotId='" + slotId + '\'' +
                ", video=" + video +
                ", uuid='" + uuid + '\'' +
                ", screenType=" + screenType +
                '}';
    }
}
