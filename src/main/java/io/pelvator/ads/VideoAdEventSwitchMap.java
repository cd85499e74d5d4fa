/*
 * Maps VideoAdEvent.Event ordinals to switch case numbers: first quartile is 1, midpoint 2, third
 * quartile 3, and every other constant stays 0.
 */
package io.pelvator.ads;

import io.pelvator.ads.api.vast.VideoAdEvent;

// Ordinal lookup table for switches over VideoAdEvent.Event
public abstract class VideoAdEventSwitchMap {
    public static final int[] $SwitchMap$io$pelvator$ads$api$vast$VideoAdEvent$Event = new int[VideoAdEvent.Event.values().length];

    static {
        // NoSuchFieldError is caught so that a constant missing at runtime leaves its slot at 0
        // instead of failing class initialization.
        try {
            $SwitchMap$io$pelvator$ads$api$vast$VideoAdEvent$Event[VideoAdEvent.Event.AD_FIRSTQUARTILE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$io$pelvator$ads$api$vast$VideoAdEvent$Event[VideoAdEvent.Event.AD_MIDPOINT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$io$pelvator$ads$api$vast$VideoAdEvent$Event[VideoAdEvent.Event.AD_THIRDQUARTILE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
