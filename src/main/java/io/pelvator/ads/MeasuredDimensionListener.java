package io.pelvator.ads;

/**
 * What VideoTextureView.setMeasuredDimensionListener accepts; that method keeps no listener.
 */
public interface MeasuredDimensionListener {
}
