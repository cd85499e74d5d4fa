package io.pelvator.ads.max;

public final class R {

    private R() {
    }
}
