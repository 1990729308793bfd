/*
 * Checks SplashActivity's permission answer. When location is refused, the activity shows a
 * warning toast, starts EltaRaActivity carrying the launch intent's extras, and finishes itself.
 */
package es.eltara.metroandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric test of the permission answer delivered to a splash screen built from a launch
 * intent that carries a notification type.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void refusedPermissionWarnsAndOpensTheMainScreenWithTheLaunchExtras() {
        // The extra the main activity must receive unchanged once the splash hands over.
        Intent launch = new Intent().putExtra("TipoNotificacion", "noticia");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // Location is denied and notifications are granted; a single refusal among the two is
        // enough for the warning here.
        splash.onRequestPermissionsResult(164,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS },
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });

        assertEquals(splash.getString(R.string.splash_permission_warning), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EltaRaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("noticia", next.getStringExtra("TipoNotificacion"));
        // The splash finishes after starting the main screen.
        assertTrue(splash.isFinishing());
    }
}
