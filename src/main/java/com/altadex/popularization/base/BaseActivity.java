/*
 * Base for the app's activities. It fills sp with the SharePreferencesUntil instance in onCreate
 * and offers a single-slot runtime permission helper. requestRuntimePermissions stores the
 * listener, then either answers at once or asks the system, and onRequestPermissionsResult later
 * answers that same stored listener. A second request made before the first returns therefore
 * replaces the first listener.
 */
package com.altadex.popularization.base;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.altadex.popularization.untils.SharePreferencesUntil;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set in onCreate, so subclasses may use it only after calling super.onCreate.
     */
    protected SharePreferencesUntil sp;
    /**
     * Holds only the latest request's listener and is kept after answering.
     */
    private PermissionListener permissionListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = SharePreferencesUntil.getInstance(this);
    }

    /**
     * Answers granted() at once when every permission is held, otherwise asks for the missing
     * ones and answers from onRequestPermissionsResult.
     */
    public void requestRuntimePermissions(String[] permissions, PermissionListener listener) {
        permissionListener = listener;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.granted();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores other request codes. It also ignores results that arrive while no listener is
        // stored, as after the activity is recreated, since that resets the field.
        if (requestCode != PERMISSION_REQUEST_CODE || permissionListener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // grantResults is indexed in step with permissions; each entry not PERMISSION_GRANTED adds
        // its permission to denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            permissionListener.granted();
        } else {
            permissionListener.denied(denied);
        }
    }

    public interface PermissionListener {
        void granted();

        void denied(List<String> deniedPermissions);
    }
}
