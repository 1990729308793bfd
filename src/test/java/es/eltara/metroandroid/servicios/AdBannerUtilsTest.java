package es.eltara.metroandroid.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Map;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import stubserver.StubServer;

/**
 * The banner of the campaign running today (publicidad.json of the stand-in: an ended
 * campaign, then one running today), downloaded with the other cloud files and shown under a
 * screen that asks for it; a tap opens the campaign's page and is reported to the analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerUtilsTest {

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void onlyTheCampaignRunningTodayIsShownAndOpened() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.boton_informacion).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView banner = activity.findViewById(R.id.faldon_no_gif_animado_pantalla_principal);
        assertNotNull(banner.getDrawable());

        // the ended campaign of publicidad.json is skipped: the running one is shown and opened
        banner.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("/invierno.html"));
        List<Map<String, String>> hits = ((MetroApplication) activity.getApplication()).getTracker().getDryRunTarget();
        assertEquals("Publicidad", hits.get(hits.size() - 1).get("e_c"));
    }
}
