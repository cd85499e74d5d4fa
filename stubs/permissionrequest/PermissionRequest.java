// Stand-in for XXPermissions' request builder (the permission library is not served): asks for the
// permissions not yet granted through the activity's runtime-permission request, on the main thread,
// and hands the answer, which the activity forwards to onRequestPermissionsResult, to the callback.
package permissionrequest;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import com.hjq.permissions.permission.base.IPermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PermissionRequest {
    private static final Map<Integer, PermissionRequest> waiting = new HashMap<>();
    private static int nextRequestCode = 0x4850;

    private final Activity activity;
    private final List<IPermission> permissions = new ArrayList<>();
    private PermissionCallback callback;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(IPermission permission) {
        permissions.add(permission);
        return this;
    }

    public void request(PermissionCallback callback) {
        this.callback = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            List<String> missing = new ArrayList<>();
            for (IPermission p : permissions) {
                if (activity.checkSelfPermission(p.getPermissionName()) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p.getPermissionName());
                }
            }
            if (missing.isEmpty()) {
                answer(new String[0], new int[0]);
                return;
            }
            int requestCode = nextRequestCode++;
            waiting.put(requestCode, this);
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        });
    }

    /** Called by the activity with the user's answer. */
    public static void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
        PermissionRequest request = waiting.remove(requestCode);
        if (request != null) {
            request.answer(names, results);
        }
    }

    private void answer(String[] names, int[] results) {
        List<IPermission> granted = new ArrayList<>();
        List<IPermission> denied = new ArrayList<>();
        for (IPermission p : permissions) {
            int i = Arrays.asList(names).indexOf(p.getPermissionName());
            // a permission that was not asked was already granted
            (i < 0 || results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(p);
        }
        callback.onResult(granted, denied);
    }
}
