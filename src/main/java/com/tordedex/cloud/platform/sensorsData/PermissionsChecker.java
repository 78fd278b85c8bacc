/*
 * Reports whether the app lacks any of the given runtime permissions, and also counts a disallowed
 * fine-location app op as lacking. lacksPermissions checks each name with lacksPermission and
 * stops at the first one that is denied. Only when every name is held does it go on to the app-op
 * check.
 */
package com.tordedex.cloud.platform.sensorsData;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {

    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private final Context mContext;

    private static PermissionsChecker permissionsChecker = null;

    /**
     * Creates the shared instance on the first call and reuses it after that; a context passed on
     * later calls is ignored.
     */
    public static PermissionsChecker getInstance(Context context) {
        if (permissionsChecker == null) {
            permissionsChecker = new PermissionsChecker(context);
        }
        return permissionsChecker;
    }

    public PermissionsChecker(Context context) {
        // Keeps the application context, so neither the shared instance nor an instance made by an
        // activity holds on to that activity.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }

        // 检测精确定位的AppOps状态
        boolean disable = false;
        // Below API 19, or when the check throws, disable stays false; with all permissions
        // granted but the op mode MODE_IGNORED, the result is true.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager ops = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                //noinspection ConstantConditions
                int mode = ops.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, android.os.Process.myUid(),
                        mContext.getPackageName());
                disable = (mode != AppOpsManager.MODE_ALLOWED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return disable;
    }

    // 判断是否缺少权限
    public boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
