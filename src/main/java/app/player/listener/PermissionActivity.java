/*
 * Base activity for write-storage permission handling. requestStoragePermission either calls
 * onPermissionGranted at once or asks the system with request code 1000. The answer arrives in
 * onRequestPermissionsResult, which calls onPermissionGranted or onPermissionDenied. On denial it
 * also shows an indefinite snackbar offering a retry or a link to app settings. Subclasses
 * override the two empty hooks and must set rootView through setView first, because the snackbar
 * is built on that view.
 */
package app.player.listener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import obdelor.info.videotomp3cuter.R;

public class PermissionActivity extends AppCompatActivity {

    public View rootView;

    /**
     * The permission set requested both on the first ask and on a retry.
     */
    public final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since just one permission is requested; an empty
        // result array counts as a denial.
        if (requestCode == 1000 && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            // Permission has been granted, go ahead with corresponding operation.
            onPermissionGranted();

        } else {
            onPermissionDenied();
            // Permission request was denied.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // First denial without checking "Never ask again", provide more info
                Snackbar.make(rootView, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.permission_ok), new PermissionRetryListener(this))
                        .show();
            } else {
                // User checked "Never ask again", display a SnackBar with an app settings option
                Snackbar.make(rootView, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.permission_settings), new SettingsClickListener(this))
                        .show();
            }
        }
    }

    public void setView(View rootView) {
        this.rootView = rootView;
    }

    public void requestStoragePermission() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, 1000);
        }
    }

    /**
     * Empty hooks for subclasses; on denial, this hook runs before the snackbar appears.
     */
    public void onPermissionDenied() {
    }

    public void onPermissionGranted() {
    }
}
