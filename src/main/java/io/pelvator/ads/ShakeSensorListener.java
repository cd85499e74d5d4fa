/*
 * Base SensorEventListener that adds a hook, onShakeDetected, for subclasses to handle shakes.
 */
package io.pelvator.ads;

import android.hardware.SensorEventListener;

public abstract class ShakeSensorListener implements SensorEventListener {
    public abstract void onShakeDetected(ShakeEvent shakeEvent);
}
