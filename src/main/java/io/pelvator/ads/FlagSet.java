package io.pelvator.ads;

/**
 * All three flags start false and are independent. Nothing here keeps them mutually exclusive.
 */
public final class FlagSet {
    /**
     * 是否加载成功，默认为 false
     */
    public boolean isReady = false;

    /**
     * 是否失败，默认为 false
     */
    public boolean isFailed = false;

    /**
     * 是否展示成功，默认为 false
     */
    public boolean isShown = false;
}
