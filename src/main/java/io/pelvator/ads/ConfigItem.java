package io.pelvator.ads;

/**
 * enabled starts true, so an item is enabled unless set otherwise.
 */
public final class ConfigItem  {


    // 平台名称
    public String name;
    // 平台密钥
    public String key;
    // URL
    public String url;

    // 平台类型
    public int type;

    // 平台是否启用，默认为 true
    public boolean enabled = true;
}
