/*
 * Calls MaxxSdk.nativeCall through call, which signs the request, and checks the shape of the
 * reply. A valid call gets success true and code 0. A rejected call gets success false, code -1
 * and an error text.
 */
package com.dordavo.sdk.android;

import static com.dordavo.sdk.android.SdkTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxxSdkBridgeTest {
    @Test
    public void signedCallIsDispatchedAndAnswered() throws Exception {
        JSONObject reply = call("showVer", "{}");
        assertTrue(reply.toString(), reply.getBoolean("success"));
        assertEquals(0, reply.getInt("code"));
        assertTrue(new JSONObject(reply.getString("stringValue")).has("version"));
        // a call without params is signed and dispatched over "{}"
        assertTrue(call("closeFire", null).getBoolean("success"));
    }

    @Test
    public void rejectedCallsGetTheErrorReply() throws Exception {
        // This request is built by hand with a made-up signature, so it goes straight to
        // nativeCall instead of through call.
        JSONObject forged = new JSONObject().put("method", "showVer").put("timestamp", System.currentTimeMillis())
                .put("nonce", "n1").put("signature", "00").put("params", "{}");
        assertError("Signature verification failed", new JSONObject(MaxxSdk.nativeCall(forged.toString())));
        // A correctly signed call whose timestamp is 301 s old is rejected with the same message
        // as a bad signature.
        assertError("Signature verification failed", call("showVer", "{}", System.currentTimeMillis() - 301_000));
        assertError("Method name is required", call("", "{}"));
        assertError("Unknown method: noSuchMethod", call("noSuchMethod", "{}"));
    }

    private static void assertError(String message, JSONObject reply) throws Exception {
        assertFalse(reply.getBoolean("success"));
        assertEquals(-1, reply.getInt("code"));
        assertEquals(message, reply.getString("error"));
    }
}
