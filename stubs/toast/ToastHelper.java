// Stand-in for the Toaster library's show call (not served): shows an Android Toast over the
// game's activity, posted to the main looper whatever thread calls.
package toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import com.unity3d.player.UnityPlayerActivity;

public final class ToastHelper {
    public static void show(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(UnityPlayerActivity.currentActivity, text, Toast.LENGTH_SHORT).show());
    }
}
