/*
 * Asks for a set of runtime permissions on a screen of its own and finishes as soon as the outcome
 * is known. A caller starts it through the static startActivityForResult, which puts the
 * permission names in the intent. onCreate checks them with PermissionsChecker, then either asks
 * the system or finishes at once. The system's answer arrives in onRequestPermissionsResult, which
 * calls the static listener on both grant and denial and, on denial, shows a notice before
 * finishing. Starting the activity clears the listener, so setCallBackListener has to be called
 * after startActivityForResult for the listener to run.
 */
package com.tordedex.cloud.platform.sensorsData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.tordedex.cloud.platform.CocosMethods;

public class PermissionsActivity extends Activity {


    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    /**
     * The code the request is sent with; onRequestPermissionsResult treats any other code as a
     * denial.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限管理页面的参数
    private static final String EXTRA_PERMISSIONS =
            "extra_permission"; // 权限参数
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    private PermissionsChecker mChecker; // 权限检测器
    private boolean isRequireCheck;      // 是否需要系统权限检测
    /*requestCode不能>0xffff!!!不能使用requestCode>0xffff,即65536*/
    private static final int REQUEST_CODE = 666;
    /**
     * Static, so it outlives the activity instance; it is not called when every permission is
     * already held, because onCreate then finishes without making a request.
     */
    private static OnRequestPermissionsCallBackListener m_callBack;

    public static void startActivityForResult(Context context,
                                              String... permissions) {
        m_callBack = null;
        Intent intent = new Intent(context, PermissionsActivity.class);
        // NEW_TASK lets a context that is not an Activity start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@NonNull
                            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started any other way, the intent has no permission list, so this fails at once instead
        // of later.
        if ((getIntent() == null) || (!getIntent().hasExtra(EXTRA_PERMISSIONS))) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }

        mChecker = new PermissionsChecker(this);

        String[] permissions = getPermissions();
        // lacksPermissions also returns true when the fine-location app op is not allowed, so a
        // request can be made even when every listed permission is already granted.
        if (mChecker.lacksPermissions(permissions)) {
            requestPermissions(permissions); // 申请权限
        } else {
            allPermissionsGranted(); // 全部权限已授予
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    private void allPermissionsGranted() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        System.out.println("requestCode:" + requestCode);
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            if (m_callBack != null) {
                m_callBack.onCallBack();
            }
            isRequireCheck = true;
            finish();
        } else {
            // 用户拒绝了
            if (m_callBack != null) {
                m_callBack.onCallBack();
            }
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty result array passes the loop and counts as all granted.
        for (int grantResult : grantResults) {
            // 只要有一个没有授权，就返回false
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showMissingPermissionDialog() {
        CocosMethods.showInfo("权限未允许，部分功能可能会失效");
        finish();
    }

    /**
     * Opens the system details page for this package on API 23 and up; older versions only get the
     * notice.
     */
    private void startAppSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//6.0才用的上
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
            startActivity(intent);
        } else {
            CocosMethods.showInfo("权限未允许，部分功能可能会失效");
        }

    }

    public interface OnRequestPermissionsCallBackListener {
        public void onCallBack();
    }

    public static void setCallBackListener(OnRequestPermissionsCallBackListener listener) {
        m_callBack = listener;
    }
}
