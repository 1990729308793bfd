/*
 * Checks the startup download of cloud contents against the versions StubServer publishes: the
 * versions stored in Preferences before the activity starts decide which Archivo and ContenidoNube
 * files are offered, fetched and recorded again. Each test seeds Preferences, marks external
 * storage mounted, starts the server, builds EltaRaActivity, idles the main looper and accepts the
 * offer through the positive button of the latest dialog. The first test then checks the files on
 * disk and the recorded versions, and uses startOffersDownloads to reopen the app and see whether
 * the update offer comes back. The second checks that the progress dialog belongs to a second
 * activity opened after the first was destroyed.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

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

import java.util.List;

import app.media.AttachmentUtils;
import app.prefs.Preferences;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.ContenidoNube;
import es.eltara.metroandroid.modelo.nube.VersionArchivo;
import stubserver.StubServer;

/**
 * The stand-in's versiones.json publishes fares at version 2 and season tickets at version 2
 * (application 3): a device holding fares 2 and season tickets 1 downloads only the season
 * tickets page, and records its new version. Each line map is recorded by its own line.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    /**
     * Inline AsyncTask execution lets the downloads finish within the looper idle that follows the
     * click.
     */
    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Each test starts the server itself after seeding its preferences, so only stopping it is
     * shared.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void onlyTheFilesWhoseVersionWentUpAreDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Archivo fares = new Archivo(Archivo.TipoArchivo.TARIFAS);
        Archivo tickets = new Archivo(Archivo.TipoArchivo.ABONOS);
        // Fares are already at the published version 2 with application 3, so they must not be
        // fetched.
        Preferences.saveValue(context, fares, new VersionArchivo(2, 3));
        // Season tickets at 1, below the published 2, make them the only Archivo expected to
        // download.
        Preferences.saveValue(context, tickets, new VersionArchivo(1, 3));
        // Reports external storage as mounted before the activity starts and runs its version
        // check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();

        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        // Runs the startup version check, which shows the offer dialog the next line accepts.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the downloads the accepted offer started.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AttachmentUtils.getCloudFile(tickets, tickets.obtenerNombreFichero(), activity).exists());
        assertFalse(AttachmentUtils.getCloudFile(fares, fares.obtenerNombreFichero(), activity).exists());
        // The download records the fetched version, raising the season tickets from 1 to 2.
        VersionArchivo recorded = (VersionArchivo) Preferences.loadValue(activity, tickets, null);
        assertEquals(2, recorded.getNumeroVersionArchivo());

        // every record kept: opening the app again offers nothing
        assertFalse(startOffersDownloads(activity));

        // the stand-in's line 2 map (version 1) above the device's record: it alone is offered
        ContenidoNube line1Map = lineMap("1");
        ContenidoNube line2Map = lineMap("2");
        Preferences.saveValue(context, line2Map, new VersionArchivo(0, 3));
        AttachmentUtils.getCloudFile(line1Map, line1Map.obtenerNombreFichero(), activity).delete();
        assertTrue(startOffersDownloads(activity));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AttachmentUtils.getCloudFile(line1Map, line1Map.obtenerNombreFichero(), activity).exists());
        assertEquals(1, ((VersionArchivo) Preferences.loadValue(activity, line2Map, null)).getNumeroVersionArchivo());
    }

    @Test
    public void aScreenOpenedAfterTheFirstWasClosedShowsTheDownloadProgress() throws Exception {
        // Only the season tickets are seeded, at 1, so there is something to download.
        Preferences.saveValue(RuntimeEnvironment.getApplication(), new Archivo(Archivo.TipoArchivo.ABONOS), new VersionArchivo(1, 3));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.start();

        // A first activity is created and destroyed without answering anything, so the offer is
        // answered on a second one.
        Robolectric.buildActivity(EltaRaActivity.class).setup().pause().stop().destroy();
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the last ProgressDialog shown, since earlier dialogs may belong to the destroyed
        // activity.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        // The dialog's context wraps its activity; the base context must be the second activity,
        // not the destroyed first.
        assertSame(activity, ((ContextWrapper) progress.getContext()).getBaseContext());
    }

    /** Opens the app again; true when it offers new contents to download. */
    private static boolean startOffersDownloads(Context context) {
        // Dialogs shown before are counted so that only those this new activity shows are
        // inspected.
        int before = ShadowDialog.getShownDialogs().size();
        // The new activity runs its startup version check; it is left alive.
        Robolectric.buildActivity(EltaRaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(before, shown.size())) {
            TextView message = dialog.findViewById(R.id.content);
            // The offer is recognised by its message text in the content view; dialogs without
            // that view or with another message are skipped.
            if (message != null && context.getString(R.string.aviso_actualizar_mensajes).equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A MAPA_LINEA content whose id is the line, so each line's map has its own Preferences record
     * and cloud file.
     */
    private static ContenidoNube lineMap(String line) {
        ContenidoNube map = new ContenidoNube(Archivo.TipoArchivo.MAPA_LINEA);
        map.setId(line);
        return map;
    }
}
