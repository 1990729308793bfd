/*
 * Drives the new-notice flow of EltaRaActivity under Robolectric against StubServer: choosing a
 * type, a station and a location, filling the form, attaching a gallery picture, sending, and
 * finding the notice again in the notices list and its detail. Setup runs AsyncTasks inline,
 * starts the server and writes a registered user into Preferences before the activity is built.
 * The private helpers chain the steps a user takes, with chooseType feeding openLocations and that
 * feeding chooseLocation, and each ends with a main looper idle so the next step sees the new
 * fragment. Tests read what the server received through StubServer.receivedNotices and move its
 * clock to change the state it reports.
 */
package app.notices.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.prefs.Preferences;
import app.ui.menu.MenuFragment;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.favorito.Favorito;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.servicios.FavoritosService;
import stubserver.StubServer;

/** New notices from the form to the operator's server, and back in the notices list. */
@RunWith(RobolectricTestRunner.class)
public class NoticeFormFragmentTest {

    /**
     * Kept so rotate can recreate the activity; activity is read again after each recreation
     * because the old instance is destroyed.
     */
    private ActivityController<EltaRaActivity> controller;
    private EltaRaActivity activity;

    @Before
    public void start() throws Exception {
        // AsyncTasks run inline, so sending and loading complete inside the idles that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        // the user of the stand-in's usuarios.json, already through the first-use explanation
        Preferences.putString(RuntimeEnvironment.getApplication(), "registration_id", "token-prueba-1");
        Preferences.putString(RuntimeEnvironment.getApplication(), "ID_USUARIO", "5001");
        Preferences.putString(RuntimeEnvironment.getApplication(), "primera_vez_acceso_avisos", "1");
        controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stop() {
        // setClock is static on StubServer, so a test's offset would otherwise carry into the next
        // test.
        StubServer.setClock(Clock.systemDefaultZone());
        StubServer.stop();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
    }

    private void sendTrainNotice(String car) {
        // Opens the form straight for a TRENES Aviso, skipping the type, station and location
        // steps; only the car number is filled before sending.
        activity.onIndexedItem(R.string.nuevoAviso, new Aviso(Aviso.TipoAviso.TRENES));
        idle();
        ((EditText) activity.findViewById(R.id.aviso_numero_coche)).setText(car);
        activity.findViewById(R.id.ficha_enviar_btn).performClick();
        idle();
    }

    /** The notice type chosen in the dialog the menu's new notice opens. */
    private void chooseType(int type) {
        // The menu's new-notice item shows the type dialog, found by its tag DialogTipoAviso; type
        // is the id of a button in it.
        activity.onIndexedItem(R.string.action_nuevo_aviso, null);
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogTipoAviso"))
                .getDialog().findViewById(type).performClick();
        idle();
    }

    /** A new notice as the user makes it: its type, then the station from the list. */
    private void openLocations(int type, String station) {
        chooseType(type);
        ListView stations = activity.findViewById(R.id.listaEstaciones);
        // Clicks every row whose station name matches; the position doubles as the row id given to
        // performItemClick.
        for (int i = 0; i < stations.getCount(); i++) {
            if (station.equals(((Estacion) stations.getItemAtPosition(i)).getDescripcion())) {
                stations.performItemClick(stations.getAdapter().getView(i, null, stations), i, i);
            }
        }
        idle();
        assertTrue(shown() instanceof LocationPickerFragment);
    }

    /** The location of a group of one, on the locations screen. */
    private void chooseLocation(int locationGroup) {
        ExpandableListView locations = activity.findViewById(R.id.expandable_list);
        ExpandableListAdapter groups = locations.getExpandableListAdapter();
        // Groups are matched by their title string, and the matching group row itself is clicked.
        for (int g = 0; g < groups.getGroupCount(); g++) {
            if (activity.getString(locationGroup).equals(groups.getGroup(g))) {
                locations.performItemClick(groups.getGroupView(g, false, null, locations), g, g);
            }
        }
        idle();
        assertTrue(shown() instanceof NoticeFormFragment);
    }

    /** A new notice as the user makes it: its type, the station from the list, the location of a group of one. */
    private void openForm(int type, String station, int locationGroup) {
        openLocations(type, station);
        chooseLocation(locationGroup);
    }

    /** The device turned: the activity is rebuilt from the state it saved. */
    private void rotate() {
        // recreate saves the instance state, destroys the activity and builds a new one from that
        // state.
        controller.recreate();
        idle();
        activity = controller.get();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    /** The notices list, laid out on screen. */
    private RecyclerView openNotices() {
        // The same item is dispatched twice, each followed by an idle, before the list is expected
        // to be shown.
        activity.onIndexedItem(R.string.avisos_traffic_maps, null);
        idle();
        activity.onIndexedItem(R.string.avisos_traffic_maps, null);
        idle();
        assertTrue(shown() instanceof NoticeListFragment);
        RecyclerView list = shown().getView().findViewById(android.R.id.list);
        // Measuring and laying out to 400 by 2000 makes the RecyclerView bind its rows; without a
        // layout getChildAt would return nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
        return list;
    }

    /** The detail of a notice of the list. */
    private void openNotice(View row) {
        row.performClick();
        idle();
        assertTrue(shown() instanceof NoticeDetailFragment);
    }

    /** The gallery answers the picker with a new picture, as Android delivers it. */
    private File answerGallery(Intent picker, String name) throws Exception {
        // Written to the cache directory so a file URI can point to it.
        File photo = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 bitmap compressed as JPEG gives real image bytes the app can decode and
            // send.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the picker's result to the activity with the photo's URI, as onActivityResult
        // would receive it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        return photo;
    }

    @Test
    public void aSentNoticeIsListedWithTheStateTheServerGives() {
        // Counted first because the server's received list may already hold notices.
        int before = StubServer.receivedNotices().size();
        sendTrainNotice("3124");

        List<Map<String, String>> received = StubServer.receivedNotices();
        assertEquals(before + 1, received.size());
        Map<String, String> sent = received.get(received.size() - 1);
        assertEquals("3124", sent.get("coche"));

        // a day later the stand-in reports it solved
        StubServer.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1)));
        // With the clock a day ahead, StubServer reports the notice as solved.
        RecyclerView list = openNotices();

        TextView title = list.getChildAt(0).findViewById(R.id.item_aviso_title);
        TextView status = list.getChildAt(0).findViewById(R.id.item_aviso_status);
        // The list title is "t" followed by the idaviso the server assigned to the received
        // notice.
        assertEquals("t" + sent.get("idaviso"), title.getText().toString());
        assertEquals(activity.getString(R.string.resuelto), status.getText().toString());

        openNotice(list.getChildAt(0));
        // The detail shows the car number that was sent.
        assertEquals("3124", ((TextView) activity.findViewById(R.id.notice_car)).getText().toString());
    }

    @Test
    public void aTrainNoticeWithoutCarIsRefused() {
        int before = StubServer.receivedNotices().size();
        // An empty car number.
        sendTrainNotice("");

        assertEquals(activity.getString(R.string.aviso_numcoche_no_informado), ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server and the form stays open for correction.
        assertEquals(before, StubServer.receivedNotices().size());
        assertTrue(shown() instanceof NoticeFormFragment);
    }

    @Test
    public void aPickedPhotoReachesTheFormUnderAnotherScreen() throws Exception {
        Aviso aviso = new Aviso(Aviso.TipoAviso.TRENES);
        // The form is opened with this Aviso, so its attachment can be read from the same object
        // afterwards.
        activity.onIndexedItem(R.string.nuevoAviso, aviso);
        idle();
        activity.findViewById(R.id.aviso_adjuntar_btn).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogAdjuntarArchivo");
        dialog.getDialog().findViewById(R.id.imageGallery).performClick();
        // The gallery request is captured here and answered only after another screen opens.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // another screen opens before the gallery answers
        activity.onIndexedItem(R.string.action_help, null);
        idle();

        File photo = answerGallery(picker, "foto.jpg");

        // After the result the form is on top again and the picture is set on the same Aviso.
        assertTrue(shown() instanceof NoticeFormFragment);
        assertEquals(Uri.fromFile(photo), aviso.getAdjunto().getUri());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.aviso_photo_layout).getVisibility());
    }

    @Test
    public void aNoticeSentWhileTheServerIsDownIsSentWhenItIsBack() throws Exception {
        // the start let go of the user, who had no notices: registered again
        Preferences.putString(activity, "ID_USUARIO", "5001");
        // Started and stopped at once only to learn an address that then refuses connections.
        String server = StubServer.start();
        StubServer.stop();
        // the device stays online, the server's address no longer answers
        System.setProperty(StubServer.PROPERTY, server);
        sendTrainNotice("3124");

        // The failed send shows aviso_error.
        assertEquals(activity.getString(R.string.aviso_error), ShadowToast.getTextOfLatestToast());
        StubServer.start();
        // the app opened again, online, sends what was kept
        Robolectric.buildActivity(EltaRaActivity.class).setup();
        // The new activity's start sends what was kept while the server was down.
        idle();

        // Exactly one received: the single notice kept, with its car 3124.
        assertEquals(1, StubServer.receivedNotices().size());
        assertEquals("3124", StubServer.receivedNotices().get(0).get("coche"));
    }

    @Test
    public void aFurnitureNoticeIsSentWithItsGalleryPicture() throws Exception {
        // Type button tmAlert, the station Plaza de la Villa, then the platform location group.
        openForm(R.id.tmAlert, "Plaza de la Villa", R.string.ubicacion_anden);
        ((EditText) activity.findViewById(R.id.aviso_descripcion)).setText("Banco roto");
        // No picture yet, so the photo area is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.aviso_photo_layout).getVisibility());

        activity.findViewById(R.id.aviso_adjuntar_btn).performClick();
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogAdjuntarArchivo"))
                .getDialog().findViewById(R.id.imageGallery).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File photo = answerGallery(picker, "banco.jpg");

        assertTrue(shown() instanceof NoticeFormFragment);
        // The photo button now shows the picked picture.
        assertNotNull(((ImageButton) activity.findViewById(R.id.aviso_photo)).getDrawable());
        activity.findViewById(R.id.ficha_enviar_btn).performClick();
        idle();

        List<Map<String, String>> received = StubServer.receivedNotices();
        Map<String, String> sent = received.get(received.size() - 1);
        assertEquals("Banco roto", sent.get("descripcion"));
        assertEquals("jpg", sent.get("extension"));
        // The server receives the photo as Base64 of the file's exact bytes, with extension jpg.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.decode(sent.get("foto"), Base64.DEFAULT));
        // The first list row is this notice; its detail shows the image.
        openNotice(openNotices().getChildAt(0));
        assertNotNull(((ImageButton) activity.findViewById(R.id.notice_image)).getDrawable());
    }

    @Test
    public void backGoesToTheLocationsOfTheNoticesStation() {
        openForm(R.id.stationAlert, "Plaza de la Villa", R.string.ubicacion_anden);

        activity.findViewById(R.id.ficha_atras_btn).performClick();
        idle();

        assertTrue(shown() instanceof LocationPickerFragment);
        ExpandableListAdapter groups = ((ExpandableListView) activity.findViewById(R.id.expandable_list)).getExpandableListAdapter();
        // Back returns to the locations of the same station, whose list has 3 groups.
        assertEquals(3, groups.getGroupCount());
    }

    @Test
    public void backOnATrainNoticeGoesToTheTypeChoice() {
        activity.onIndexedItem(R.string.action_nuevo_aviso, null);
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogTipoAviso"))
                .getDialog().findViewById(R.id.trainAlert).performClick();
        idle();
        // A train notice has no station or location step, so the form opens right after the type.
        assertTrue(shown() instanceof NoticeFormFragment);

        activity.findViewById(R.id.ficha_atras_btn).performClick();
        idle();

        // With no station step, back shows the type dialog again.
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogTipoAviso")).getDialog().isShowing());
    }

    @Test
    public void aNoticeBeingMadeGivesWayToTheMenuOnARotation() {
        openLocations(R.id.stationAlert, "Plaza de la Villa");
        rotate();
        // A rotation during the locations step shows the menu, and back stays on it.
        assertTrue(shown() instanceof MenuFragment);
        back();
        assertTrue(shown() instanceof MenuFragment);

        openForm(R.id.stationAlert, "Plaza de la Villa", R.string.ubicacion_anden);
        rotate();
        // The same holds for a rotation on the form.
        assertTrue(shown() instanceof MenuFragment);
        back();
        assertTrue(shown() instanceof MenuFragment);

        // the favourite stations, left for the full list before the rotation: back does not
        // bring them without the notice
        new FavoritosService(activity).anadirFavorito(new Favorito("Plaza de la Villa", "1", "103", "1"));
        // With a favourite stored, the station type opens FavoriteStationFragment first.
        chooseType(R.id.stationAlert);
        assertTrue(shown() instanceof FavoriteStationFragment);
        // btnNoFavoritos leaves the favourites for the full station list.
        activity.findViewById(R.id.btnNoFavoritos).performClick();
        idle();
        rotate();
        back();
        // After the rotation, back stays on the menu rather than returning to the favourites.
        assertTrue(shown() instanceof MenuFragment);
    }

    @Test
    public void theNoticesListIsBackWithItsNoticesAfterARotation() {
        sendTrainNotice("3124");
        // Counted before the rotation, to compare with the list back brings.
        int listed = openNotices().getAdapter().getItemCount();
        rotate();
        // the menu is shown; back brings the list again
        back();

        assertTrue(shown() instanceof NoticeListFragment);
        RecyclerView list = shown().getView().findViewById(android.R.id.list);
        // A non-empty count keeps the equality below from passing with two empty lists.
        assertTrue(listed > 0);
        assertEquals(listed, list.getAdapter().getItemCount());
    }
}
