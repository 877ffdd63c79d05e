// Stand-in for RxPermissions 0.9 (RxJava 1, not served): the members this app calls.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Android runtime permissions as Observables. Permissions already granted answer at once; the
 * others are asked through a headless fragment and answer when the user has chosen.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** For each item of the trigger, asks for the permissions and emits whether all were granted. */
    public <T> Observable.Transformer<T, Boolean> ensure(final String... permissions) {
        return new Observable.Transformer<T, Boolean>() {
            @Override
            public Observable<Boolean> call(Observable<T> trigger) {
                return trigger.concatMap(new Func1<T, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(T t) {
                        return request(permissions);
                    }
                });
            }
        };
    }

    /** Emits once: whether every permission was granted. */
    public Observable<Boolean> request(final String... permissions) {
        // With no permission names given, this emits true, where the library throws
        // IllegalArgumentException.
        return requestEach(permissions).toList().map(new Func1<List<Permission>, Boolean>() {
            @Override
            public Boolean call(List<Permission> answers) {
                for (Permission p : answers) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Emits one Permission for each name given. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new rx.functions.Func0<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                List<Observable<Permission>> answers = new ArrayList<>();
                List<String> toAsk = new ArrayList<>();
                RxPermissionsFragment fragment = null;
                for (String permission : permissions) {
                    // A permission revoked by device policy is asked like any other here, where
                    // the library answers it as denied at once.
                    if (isGranted(permission)) {
                        answers.add(Observable.just(new Permission(permission, true)));
                        continue;
                    }
                    if (fragment == null) {
                        fragment = getFragment();
                    }
                    rx.subjects.ReplaySubject<Permission> subject = fragment.getSubject(permission);
                    if (subject == null) {
                        subject = fragment.putSubject(permission);
                        toAsk.add(permission);
                    }
                    answers.add(subject);
                }
                if (!toAsk.isEmpty()) {
                    fragment.request(toAsk.toArray(new String[0]));
                }
                return Observable.concat(Observable.from(answers));
            }
        });
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }
}
