package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.open.data.ConfigDataRes;

/**
 * Both ends of a config load. Given a load manager, it looks up the manager's slot in the config
 * and starts loading its sources. Given the callback of a fetch (or null), it is the fetch's
 * receiver: it keeps the fetched config, applies it, then tells that callback.
 */
public final class ConfigLoadCallback implements ConfigCallback {
    public final OpenLoadManager manager;
    public final ConfigCallback next;

    public ConfigLoadCallback(OpenLoadManager manager) {
        this.manager = manager;
        this.next = null;
    }

    public ConfigLoadCallback(AdTag2 next) {
        this.manager = null;
        this.next = (ConfigCallback) next;
    }

    /**
     * A fetched config: stored for the next start, applied, and the day of the fetch remembered.
     */
    public void onConfigLoaded(String json, ConfigDataRes res) {
        try {
            LocalConfigStore.getInstance().saveConfig(json);
            ConfigHolder.getInstance().setConfig(res);
            PubPreferenceManager.saveLastDate();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        onConfigLoaded();
    }

    @Override
    public void onConfigLoaded() {
        try {
            if (next != null) {
                next.onConfigLoaded();
            }
            if (manager != null) {
                ConfigDataRes.SlotBean.SlotListBean slot = ConfigHolder.getInstance().getSlot(manager.placementId, manager.slotType);
                PubLog.logMessage("ConfigLoadCallback slot=" + (slot != null) + " placementId=" + manager.placementId);
                if (slot == null) {
                    manager.notifyError(new PubAdError(AdBaseError.AD_ID_NOT_FOUND), null);
                } else {
                    manager.loadSource(manager.loadInfo, slot);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onConfigFailed(AdBaseError error) {
        try {
            if (next != null) {
                next.onConfigFailed(error);
            }
            if (manager != null) {
                manager.notifyError(new PubAdError(error), null);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
