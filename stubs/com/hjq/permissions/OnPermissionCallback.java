/*
 * Stand-in for the XXPermissions library, which is not served: the answer to a permission
 * request made through XXPermissions.request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param all whether every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never whether the user chose not to be asked again
     */
    void onDenied(List<String> permissions, boolean never);
}
