// Stand-in for the SDK backend's billing messages (a game's server, not rebuilt), registered into
// SdkServer.HANDLERS: ps creates and keeps an order, pp verifies a kept order against its Play receipt
// (status 21), pd marks it shipped, pr restores a paid order by its purchase token, pc cancels it.
// It checks that the receipt names the order and product, not Google's signature.
package sdkserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingMessages {
    /** The kept orders by order id: uid, item_id, price, currency, remark, state (created, canceled, paid, shipped), receipt. */
    public static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();

    private static final int VERIFIED = 21;
    private static final AtomicLong nextOrder = new AtomicLong(1);

    private BillingMessages() {}

    public static void register() {
        SdkServer.HANDLERS.put("ps", BillingMessages::create);
        SdkServer.HANDLERS.put("pp", BillingMessages::verify);
        SdkServer.HANDLERS.put("pd", BillingMessages::ship);
        SdkServer.HANDLERS.put("pr", BillingMessages::restore);
        SdkServer.HANDLERS.put("pc", BillingMessages::cancel);
    }

    private static JSONObject create(JSONObject request) throws JSONException {
        long uid = SdkServer.uidOf(request);
        String orderId = "O" + uid + "-" + nextOrder.getAndIncrement();
        ORDERS.put(orderId, new JSONObject().put("uid", uid).put("item_id", request.getString("item_id"))
                .put("price", request.getDouble("price")).put("currency", request.getString("currency"))
                .put("remark", request.optString("remark")).put("state", "created"));
        print("ps", orderId);
        return new JSONObject().put("orderID", orderId);
    }

    private static JSONObject verify(JSONObject request) throws JSONException {
        JSONObject order = order(request);
        JSONObject payload = new JSONObject(new JSONObject(request.getString("gpReceipt")).getString("Payload"));
        JSONObject purchase = new JSONObject(payload.getString("json"));
        String token = request.getString("receipt");
        if (!purchase.optString("purchaseToken").equals(token)
                || !purchase.optString("productId").equals(order.getString("item_id"))
                || !purchase.optString("obfuscatedProfileId").equals(request.getString("orderID"))) {
            throw new IllegalArgumentException("the receipt is not of order " + request.getString("orderID"));
        }
        if (!order.optString("state").equals("shipped")) order.put("state", "paid");
        order.put("receipt", token);
        print("pp", request.getString("orderID"));
        return new JSONObject().put("status", VERIFIED);
    }

    private static JSONObject ship(JSONObject request) throws JSONException {
        JSONObject order = order(request);
        if (!order.optString("receipt").equals(request.getString("receipt"))) {
            throw new IllegalArgumentException("order " + request.getString("orderID") + " is not paid");
        }
        order.put("state", "shipped");
        print("pd", request.getString("orderID"));
        return new JSONObject();
    }

    private static JSONObject restore(JSONObject request) throws JSONException {
        long uid = SdkServer.uidOf(request);
        for (Map.Entry<String, JSONObject> entry : ORDERS.entrySet()) {
            JSONObject order = entry.getValue();
            if (order.getLong("uid") == uid && order.getString("item_id").equals(request.getString("item_id"))
                    && order.optString("receipt").equals(request.getString("receipt"))) {
                print("pr", entry.getKey());
                return new JSONObject().put("orderID", entry.getKey()).put("status", VERIFIED);
            }
        }
        throw new IllegalArgumentException("no paid order of " + request.getString("item_id") + " has this receipt");
    }

    private static JSONObject cancel(JSONObject request) throws JSONException {
        JSONObject order = order(request);
        if (order.optString("state").equals("created")) order.put("state", "canceled");
        print("pc", request.getString("orderID") + " (code " + request.optInt("errCode") + ")");
        return new JSONObject();
    }

    /** The kept order the request names, of the logged-in user and the same item. */
    private static JSONObject order(JSONObject request) throws JSONException {
        long uid = SdkServer.uidOf(request);
        JSONObject order = ORDERS.get(request.getString("orderID"));
        if (order == null || order.getLong("uid") != uid || !order.getString("item_id").equals(request.getString("item_id"))) {
            throw new IllegalArgumentException("no order " + request.getString("orderID") + " of " + request.getString("item_id"));
        }
        return order;
    }

    private static void print(String message, String orderId) {
        JSONObject order = ORDERS.get(orderId.split(" ")[0]);
        System.out.println("SdkServer " + message + ": order " + orderId + " " + order.optString("item_id") + " "
                + order.optString("state"));
    }
}
