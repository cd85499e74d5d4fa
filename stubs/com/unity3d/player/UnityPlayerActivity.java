// Stand-in for Unity's UnityPlayerActivity (the Unity engine hosts the game and is not served):
// the launcher activity (the SDK's MaxxActivity, as the game's activity is), which makes itself the
// current activity when created and hands the answers to runtime-permission requests to the
// permission stand-in.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.dordavo.sdk.android.MaxxActivity;

public class UnityPlayerActivity extends MaxxActivity {
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(new FrameLayout(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionrequest.PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
