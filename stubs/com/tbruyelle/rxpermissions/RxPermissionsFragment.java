// Stand-in for RxPermissions 0.9 (RxJava 1, not served): the headless fragment that asks Android.
package com.tbruyelle.rxpermissions;

import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import rx.subjects.ReplaySubject;

/** Headless fragment that sends the runtime permission request and passes on Android's answer. */
public class RxPermissionsFragment extends Fragment {
    static final int REQUEST_CODE = 42;
    /**
     * Unlike the library's fragment, this one does not retain its instance, so a configuration
     * change mid-request loses the pending answers.
     */
    private final Map<String, ReplaySubject<Permission>> subjects = new HashMap<>();

    ReplaySubject<Permission> getSubject(String permission) {
        return subjects.get(permission);
    }

    ReplaySubject<Permission> putSubject(String permission) {
        ReplaySubject<Permission> subject = ReplaySubject.create();
        subjects.put(permission, subject);
        return subject;
    }

    void request(String[] permissions) {
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            ReplaySubject<Permission> subject = subjects.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted,
                    shouldShowRequestPermissionRationale(permissions[i])));
            subject.onCompleted();
        }
    }
}
