package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.media.AttachmentUtils;
import app.prefs.Preferences;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.VersionArchivo;
import stubserver.StubServer;

/**
 * The stand-in's versiones.json publishes fares at version 2 and season tickets at version 2
 * (application 3): a device holding fares 2 and season tickets 1 downloads only the season
 * tickets page, and records its new version.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void onlyTheFileWhoseVersionWentUpIsDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Archivo fares = new Archivo(Archivo.TipoArchivo.TARIFAS);
        Archivo tickets = new Archivo(Archivo.TipoArchivo.ABONOS);
        Preferences.saveValue(context, fares, new VersionArchivo(2, 3));
        Preferences.saveValue(context, tickets, new VersionArchivo(1, 3));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();

        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AttachmentUtils.getCloudFile(tickets, tickets.obtenerNombreFichero(), activity).exists());
        assertFalse(AttachmentUtils.getCloudFile(fares, fares.obtenerNombreFichero(), activity).exists());
        VersionArchivo recorded = (VersionArchivo) Preferences.loadValue(activity, tickets, null);
        assertEquals(2, recorded.getNumeroVersionArchivo());
    }
}
