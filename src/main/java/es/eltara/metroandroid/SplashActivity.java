/*
 * Entry screen that asks for location permission, adding storage or notification permission
 * depending on the Android version, and then opens EltaRaActivity with the launch intent's extras
 * passed on. When fine location is already granted it skips the request and moves on at once.
 * Otherwise it moves on after the permission answer, whether or not the permissions were granted.
 */
package es.eltara.metroandroid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.analytics.MetroTracker;
import app.analytics.TrackerHelper;

/**
 * The application's splash screen. Requests the needed permissions and
 * transitions to the main menu.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Kept so its extras can be copied into the intent that opens the main screen.
     */
    private Intent launchIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchIntent = getIntent();

        TrackerHelper.reportScreen(MetroTracker.create(this), getLocalClassName(),  "Inicio");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs from onPostCreate, so the request and any transition start only after creation has
        // finished.
        requestLocationPermission();
    }

    /**
     * Only fine location decides whether to ask at all. Below Android 10, storage write is
     * requested with it; from Android 13, notification posting is; in between, location is asked
     * for alone.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                permissions = new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION };
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.POST_NOTIFICATIONS };
            }
            // 164 identifies this permission request in onRequestPermissionsResult
            ActivityCompat.requestPermissions(this,
                    permissions,
                    164);
        } else {
            openMainActivity();
        }
    }


    private void openMainActivity() {
        Intent mainIntent = new Intent(SplashActivity.this,
                EltaRaActivity.class);
        // Extras are copied only when present.
        if (launchIntent.getExtras() != null)
            mainIntent.putExtras(launchIntent.getExtras());
        SplashActivity.this.startActivity(mainIntent);
        // Fades between the two screens, and finish removes the splash from the back stack.
        SplashActivity.this.overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out);
        SplashActivity.this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 164: {
                // Counts the granted entries. If any permission was denied, a warning toast is
                // shown, but the main screen opens anyway. An interrupted request delivers empty
                // arrays, so no toast appears and the main screen still opens.
                int permissionTot = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionTot++;
                    }
                }

                if (permissionTot < permissions.length) {
                    Toast.makeText(this, R.string.splash_permission_warning, Toast.LENGTH_LONG).show();
                }

                openMainActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackerHelper.reportScreen(MetroTracker.create(this), getLocalClassName(), "Inicio");
    }
}
