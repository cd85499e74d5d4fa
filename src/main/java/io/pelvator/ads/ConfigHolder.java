package io.pelvator.ads;

import android.content.Context;

import io.pelvator.ads.open.data.ConfigDataRes;

import java.util.ArrayList;
import java.util.List;

/**
 * The config in force: the URLs it names, the app facts for bid requests and the slots. A config
 * older than an hour is refreshed by ConfigUtils on the next load.
 */
public final class ConfigHolder {
    private static final long MAX_AGE = 60 * 60 * 1000L;
    private static final ConfigHolder instance = new ConfigHolder();

    public volatile boolean configLoaded;
    public long loadTime;
    public String version;
    public String reportUrl;
    public String errorUrl;
    public ConfigDataRes.AppBean appBean;
    public ConfigDataRes.LocationBean location;
    public List<Object> installList = new ArrayList<>();
    public List<ConfigDataRes.SlotBean> slots;

    public static ConfigHolder getInstance() {
        return instance;
    }

    public static ConfigHolder getConfig() {
        return instance;
    }

    public synchronized void setConfig(ConfigDataRes res) {
        version = res.getConVer();
        reportUrl = res.getReportUrl();
        errorUrl = res.getErrorUrl();
        appBean = res.getApp();
        location = res.getLocation();
        slots = res.getSlot();
        List<Object> installed = new ArrayList<>();
        Context context = AdSdkManager.getInstance().getContext();
        if (res.getInstall() != null && context != null) {
            for (ConfigDataRes.InstallBean bean : res.getInstall()) {
                try {
                    context.getPackageManager().getPackageInfo(bean.getPkg(), 0);
                    installed.add(bean.getId());
                } catch (Exception notInstalled) {
                    // only the apps on the device are listed
                }
            }
        }
        installList = installed;
        loadTime = System.currentTimeMillis();
        configLoaded = true;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadTime > MAX_AGE;
    }

    /** The slot of the placement among the slots of the given type, or null. */
    public ConfigDataRes.SlotBean.SlotListBean getSlot(String placementId, int slotType) {
        List<ConfigDataRes.SlotBean> all = slots;
        if (all == null || placementId == null) {
            return null;
        }
        for (ConfigDataRes.SlotBean slot : all) {
            if (slot.getSlotType() != slotType || slot.getSlotList() == null) {
                continue;
            }
            for (ConfigDataRes.SlotBean.SlotListBean item : slot.getSlotList()) {
                if (placementId.equals(item.getSlotId())) {
                    return item;
                }
            }
        }
        return null;
    }
}
