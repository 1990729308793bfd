/*
 * Drives the main activity as a user would: the info button, then the first entry of the info
 * list, expecting a FareInfoFragment. It reads the HTML its WebView was last given. One test
 * starts without mounted storage and expects the bundled fares page. The other mounts storage,
 * accepts the download offer, and expects the page served by the stub server.
 */
package info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import stubserver.StubServer;

/**
 * The fare page as a traveller opens it from the info menu: the bundled page, then the one the
 * app downloaded from the file server.
 */
@RunWith(RobolectricTestRunner.class)
public class FareInfoFragmentTest {

    @Before
    public void runTasksInPlace() {
        // Runs before each test, so tasks started by the activity, downloads included, finish on
        // the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static String openFares(EltaRaActivity activity) {
        // Each click is followed by idling the main looper, so the next view lookup sees the
        // screen the click opened.
        activity.findViewById(R.id.boton_informacion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        // Position 0 is taken to be the fares entry; if another fragment opens, the instanceof
        // check below fails the test.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(shown instanceof FareInfoFragment);
        WebView page = shown.getView().findViewById(R.id.infoTarifas_contenido);
        // Reads the HTML last passed to loadDataWithBaseURL through the Robolectric shadow, not
        // what the WebView rendered.
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void withoutDownloadsTheBundledPageIsShown() throws Exception {
        StubServer.start();
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String page = openFares(activity);
        // The page itself is the failure message, so a mismatch prints the HTML that was loaded.
        assertTrue(page, page.contains("Hasta 5 estaciones: 1,50 €"));
    }

    @Test
    public void aDownloadedPageReplacesTheBundledOne() throws Exception {
        // Set before setup, so the activity already sees mounted storage when it starts. The
        // download offer this test accepts depends on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the stand-in's versions are newer than none: the app asks, the traveller accepts
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the accepted download finish before the fares page is opened.
        shadowOf(Looper.getMainLooper()).idle();

        String page = openFares(activity);
        assertTrue(page, page.contains("servido por el sustituto"));
    }
}
