package es.eltara.metroandroid.estaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import app.notices.ui.FavoriteStationFragment;
import app.station.StationInfoFragment;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.servicios.FavoritosService;
import es.eltara.metroandroid.servicios.ServiceLocator;
import stubserver.StubServer;

/**
 * A favourite direction picked for a station from its screen, saved by the station screen from the
 * picker's result (request 1039), and listed where the app offers the favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h2000dp")
public class AddFavoritoActivityTest {

    private ActivityController<EltaRaActivity> main;

    @Before
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        main = Robolectric.buildActivity(EltaRaActivity.class).setup();
        idle();
    }

    @After
    public void stop() {
        main.pause().stop().destroy();
        StubServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aDirectionPickedFromAStationScreenBecomesAFavouriteOfTheNoticesStationChoice() {
        main.get().onIndexedItem(R.string.tag_station_info, ServiceLocator.getInstance().getNetwork().getEstacion(103));
        idle();
        Fragment station = main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(station instanceof StationInfoFragment);

        // the title bar's favourite button opens the picker on the station's directions
        station.getView().findViewById(R.id.custom_action_bar).findViewById(R.id.primary_button).performClick();
        Intent pick = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddFavoritoActivity.class.getName(), pick.getComponent().getClassName());
        AddFavoritoActivity picker = Robolectric.buildActivity(AddFavoritoActivity.class, pick).setup().get();
        ListView directions = picker.findViewById(android.R.id.list);
        SentidoConexion first = (SentidoConexion) directions.getAdapter().getItem(0);
        assertFalse(new FavoritosService(picker).esFavorito("103", first.getIdLinea(), first.getSentido()));
        directions.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertTrue(new FavoritosService(picker).esFavorito("103", first.getIdLinea(), first.getSentido()));

        // a new station notice now starts from the favourites, the station's row showing its name
        main.get().onIndexedItem(R.string.action_nuevo_aviso, null);
        idle();
        Dialog type = ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("DialogTipoAviso")).getDialog();
        type.findViewById(R.id.stationAlert).performClick();
        idle();
        Fragment favourites = main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(favourites instanceof FavoriteStationFragment);
        RecyclerView list = favourites.getView().findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        assertEquals(1, list.getChildCount());
        assertEquals("Plaza de la Villa", ((TextView) list.getChildAt(0).findViewById(R.id.item_favorite_station_name)).getText().toString());
    }
}
