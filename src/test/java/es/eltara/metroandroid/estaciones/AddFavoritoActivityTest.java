package es.eltara.metroandroid.estaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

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

import app.station.StationInfoFragment;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.servicios.FavoritosService;
import es.eltara.metroandroid.servicios.ServiceLocator;
import stubserver.StubServer;

/**
 * A favourite direction picked for a station, saved by the station screen from the picker's
 * result (request 1039).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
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
    public void aDirectionPickedForAStationBecomesAFavourite() {
        main.get().onIndexedItem(R.string.tag_station_info, ServiceLocator.getInstance().getNetwork().getEstacion(103));
        idle();
        Fragment station = main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(station instanceof StationInfoFragment);

        Intent pick = new Intent(main.get(), AddFavoritoActivity.class).putExtra("estacion", 103);
        AddFavoritoActivity picker = Robolectric.buildActivity(AddFavoritoActivity.class, pick).setup().get();
        ListView directions = picker.findViewById(android.R.id.list);
        SentidoConexion first = (SentidoConexion) directions.getAdapter().getItem(0);
        assertFalse(new FavoritosService(picker).esFavorito("103", first.getIdLinea(), first.getSentido()));
        directions.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        station.onActivityResult(1039, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertTrue(new FavoritosService(picker).esFavorito("103", first.getIdLinea(), first.getSentido()));
    }
}
