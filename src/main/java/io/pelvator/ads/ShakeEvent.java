package io.pelvator.ads;

/**
 * A shake of the device, as ShakeSensorListener reports it (the shake feature's event; nothing in
 * the SDK detects shakes).
 */
public final class ShakeEvent {
}
