// Stand-in for ThinkingData's TDAnalytics (the ThinkingData analytics service is not served):
// prints each event, user and super property it is handed (events with the super and dynamic
// super properties merged in), and answers the device id, distinct id and account id.
package cn.thinkingdata.analytics;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class TDAnalytics {
    public interface DynamicSuperPropertiesProvider {
        JSONObject getDynamicSuperProperties();
    }

    private static final String deviceId = UUID.randomUUID().toString();
    private static String distinctId;
    private static String accountId;
    private static final JSONObject superProperties = new JSONObject();
    private static DynamicSuperPropertiesProvider dynamicProvider;

    private static void print(String what, Object value) {
        System.out.println("ThinkingData " + what + (value == null ? "" : " " + standin.HiddenValues.mask(value)));
    }

    public static void init(TDConfig config) {
        print("init", null);
    }

    public static void enableLog(boolean enable) {
        print("enableLog", enable);
    }

    public static void enableAutoTrack(int types) {
        print("enableAutoTrack", types);
    }

    public static void enableThirdPartySharing(int types) {
        print("enableThirdPartySharing", types);
    }

    public static void enableThirdPartySharing(int types, Map<String, Object> params) {
        print("enableThirdPartySharing", types + " " + params);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDistinctId(String id) {
        distinctId = id;
        print("setDistinctId", id);
    }

    public static String getDistinctId() {
        return distinctId != null ? distinctId : deviceId;
    }

    public static void login(String id) {
        accountId = id;
        print("login", id);
    }

    public static synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
        print("setSuperProperties", properties);
    }

    public static synchronized void setDynamicSuperProperties(DynamicSuperPropertiesProvider provider) {
        dynamicProvider = provider;
        print("setDynamicSuperProperties", provider.getDynamicSuperProperties());
    }

    public static synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = merge(new JSONObject(), superProperties);
        if (dynamicProvider != null) merge(all, dynamicProvider.getDynamicSuperProperties());
        merge(all, properties);
        print("track " + eventName + (accountId != null ? " (account " + accountId + ")" : ""), all);
    }

    public static void userSet(JSONObject properties) {
        print("userSet", properties);
    }

    public static void userSetOnce(JSONObject properties) {
        print("userSetOnce", properties);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        if (from == null) return into;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                into.put(key, from.get(key));
            } catch (JSONException ignored) {
            }
        }
        return into;
    }
}
