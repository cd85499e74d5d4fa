// Stand-in for Unity's UnityPlayerActivity (the Unity engine hosts the game and is not served):
// the launcher activity, which makes itself the current activity when created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(new FrameLayout(this));
    }
}
