package cn.edu.brarador.cqutprint.base;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The app's permission requests, and the privacy consent asked on the first start before any
 * permission is requested.
 */
public class RxPermissionUtils {

    /**
     * The permissions the app asks for once at start: storage for the print files, the phone
     * state for the push and sign-in services.
     */
    private static final String[] START_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    public interface PermisionPrivicyListener {
        void onBack(boolean isAllAllow);
    }

    /**
     * Asks for consent to the user agreement and the privacy policy. Agreeing reports to
     * privacyListener and goes on to the permission request (showPermission); declining closes the
     * screen, so nothing starts without consent.
     */
    public static void showAppPrivacy(final Activity activity,
                                      final PermisionPrivicyListener privacyListener,
                                      final PermisionPrivicyListener permissionListener) {
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("欢迎使用！在使用前请阅读《用户协议》和《隐私政策》。为了上传和打印您的文件，"
                        + "我们需要使用存储权限；为了向您推送订单消息并提供登录服务，我们需要读取设备状态。"
                        + "点击“同意”即表示您已阅读并同意上述协议。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        privacyListener.onBack(true);
                        showPermission(activity, permissionListener);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Requests the start permissions; listener learns whether every one of them was granted.
     */
    public static void showPermission(Activity activity, final PermisionPrivicyListener listener) {
        new RxPermissions(activity).requestEach(START_PERMISSIONS)
                .toList()
                .subscribe(new Action1<List<Permission>>() {
                    @Override
                    public void call(List<Permission> permissions) {
                        boolean allGranted = true;
                        for (Permission permission : permissions) {
                            allGranted &= permission.granted;
                        }
                        listener.onBack(allGranted);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listener.onBack(false);
                    }
                });
    }

    /**
     * One result per storage permission (write, then read).
     */
    public static Observable<Permission> getSDCardPermission(Activity activity) {
        return new RxPermissions(activity).requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Whether the camera may be used.
     */
    public static Observable<Boolean> getCameraPermission(Activity activity) {
        return new RxPermissions(activity).requestEach(Manifest.permission.CAMERA)
                .map(new Func1<Permission, Boolean>() {
                    @Override
                    public Boolean call(Permission permission) {
                        return permission.granted;
                    }
                });
    }

    /**
     * One result per location permission (fine, then coarse).
     */
    public static Observable<Permission> getLocationPermission(Activity activity) {
        return new RxPermissions(activity).requestEach(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
