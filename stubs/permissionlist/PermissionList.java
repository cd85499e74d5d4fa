// Stand-in for XXPermissions' permission list (the permission library is not served): the
// permissions the app asks for.
package permissionlist;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionList {
    public static IPermission notificationPermission() {
        return () -> "android.permission.POST_NOTIFICATIONS";
    }
}
