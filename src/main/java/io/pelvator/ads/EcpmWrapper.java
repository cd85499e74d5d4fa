/*
 * Exposes the wrapped NativeAdResult's getEcpm value as a BannerAdInfo, returning 0 when the
 * wrapped result is null.
 */
package io.pelvator.ads;

public final class EcpmWrapper implements BannerAdInfo {

    public final NativeAdResult delegate;


    public EcpmWrapper(NativeAdResult delegate) {
        this.delegate = delegate;
    }


    @Override
    public final double getEcpm() {
        return delegate != null ? delegate.getEcpm() : 0;
    }
}
