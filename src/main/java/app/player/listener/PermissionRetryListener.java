/*
 * Snackbar action that asks again for the activity's storage permissions with the same request
 * code 1000, so the answer comes back through the activity's usual result handler.
 */
package app.player.listener;

import android.view.View;

import androidx.core.app.ActivityCompat;

public class PermissionRetryListener implements View.OnClickListener {
    public final PermissionActivity activity;

    public PermissionRetryListener(PermissionActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity, activity.storagePermissions, 1000);
    }
}
