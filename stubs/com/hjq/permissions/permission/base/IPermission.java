// Stand-in for XXPermissions' IPermission (the permission library is not served): one runtime
// permission, known by its Android name.
package com.hjq.permissions.permission.base;

public interface IPermission {
    String getPermissionName();
}
