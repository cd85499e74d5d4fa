// Stand-in for XXPermissions' result callback (the permission library is not served): told which
// asked permissions were granted and which denied.
package permissionrequest;

import com.hjq.permissions.permission.base.IPermission;
import java.util.List;

public interface PermissionCallback {
    void onResult(List<IPermission> grantedList, List<IPermission> deniedList);
}
