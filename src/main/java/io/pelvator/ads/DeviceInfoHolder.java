package io.pelvator.ads;

/**
 * The device facts, gathered once and shared.
 */
public abstract class DeviceInfoHolder {
    public static final DeviceInfo deviceInfo = new DeviceInfo();
}
