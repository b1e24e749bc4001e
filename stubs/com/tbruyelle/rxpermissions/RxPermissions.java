/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1), which no registry serves:
 * asks Android for permissions through a headless fragment of the activity and emits whether all
 * of them are granted.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    private RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public static RxPermissions getInstance(Activity activity) {
        return new RxPermissions(activity);
    }

    /**
     * Emits true at once when every permission is already granted. Otherwise Android is asked for
     * them, and the answer is emitted once the user has replied.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (allGranted(activity, permissions)) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                    return;
                }
                FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new PermissionsFragment();
                    manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
                }
                fragment.request(permissions, subscriber);
            }
        });
    }

    static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the subscribers that wait for the user's reply. Android asks one set of permissions at
     * a time, so a request made while one is shown waits for that reply and then gets its own
     * check.
     */
    public static class PermissionsFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        private final List<Waiting> waiting = new ArrayList<>();

        void request(String[] permissions, Subscriber<? super Boolean> subscriber) {
            waiting.add(new Waiting(permissions, subscriber));
            if (waiting.size() == 1) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || getActivity() == null) {
                return;
            }
            List<Waiting> answered = new ArrayList<>(waiting);
            waiting.clear();
            for (Waiting entry : answered) {
                if (!entry.subscriber.isUnsubscribed()) {
                    entry.subscriber.onNext(allGranted(getActivity(), entry.permissions));
                    entry.subscriber.onCompleted();
                }
            }
        }
    }

    private static class Waiting {

        final String[] permissions;
        final Subscriber<? super Boolean> subscriber;

        Waiting(String[] permissions, Subscriber<? super Boolean> subscriber) {
            this.permissions = permissions;
            this.subscriber = subscriber;
        }
    }
}
