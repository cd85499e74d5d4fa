/*
 * Carries one platform's ad settings: app id, slot id, a self-render flag (boxed, so it may be
 * null) and a bid floor, all of which toString prints.
 */
package io.pelvator.ads;

public class CustomPlatDataBase {

    public Boolean selfRender;
    public double platBidFloor;

    public String platAppid;
    public String platSlotId;

    @Override
    public String toString() {
        return "CustomPlatDataBase{" +
                "platAppid='" + platAppid + '\'' +
                ", platKey='" + null + '\'' +
                ", platSlotId='" + platSlotId + '\'' +
                ", selfRender=" + selfRender +
                ", platBidFloor=" + platBidFloor +
                '}';
    }
}
