package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import es.eltara.metroandroid.modelo.nube.ArchivoPatrocinado;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.trayectos.Billete;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The advertising and fare files that the app downloads next to the remote config, in the format
 * of the stand-in's publicidad.json and the bundled tarifas.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteContentParsersTest {

    @Test
    public void readsTheCampaignsOfEachSlotAndTheFares() throws Exception {
        ContenidosNube contents = new PublicidadParser("{\"publicidad\":{"
                + "\"faldon\":{\"campania\":[{\"inicio\":\"01/12/2026\",\"fin\":\"31/01/2027\","
                + "\"imagen\":{\"animada\":true,\"src\":\"faldon.gif\"},\"url\":\"web.html\",\"urlandroid\":\"android.html\",\"patrocinio_metro\":false}]},"
                + "\"trayecto\":{\"campania\":[{\"inicio\":\"01/12/2026\",\"fin\":\"31/01/2027\","
                + "\"imagen\":{\"animada\":false,\"src\":\"trayecto.png\"},\"url\":\"web.html\"}]}}}").parsePublicidad();

        ArchivoPatrocinado banner = contents.getTablaContenidos().get(ContenidosNube.Ubicacion2.FALDON).get(0);
        assertEquals("android.html", banner.getUrl());
        assertTrue(banner.isGifAnimado());
        assertFalse(banner.isPatrocinioMetro());
        // the campaign runs to the end of its last day
        assertEquals("31/01/2027 23:59:59", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(banner.getFechaFin()));
        // without an Android link the generic one is used; without the flag the campaign is sponsored
        ArchivoPatrocinado route = contents.getTablaContenidos().get(ContenidosNube.Ubicacion2.TRAYECTO_RECOMENDADO).get(0);
        assertEquals("web.html", route.getUrl());
        assertTrue(route.isPatrocinioMetro());

        Hashtable fares = new FareParser("{\"tarifas\":{\"billete\":[{\"nombre\":\"SENCILLO_5_ESTACIONES\",\"valor\":1.5},"
                + "{\"nombre\":\"SUPLEMENTO_AEROPUERTO\",\"valor\":3.0}]}}").parseFares();
        assertEquals(2, fares.size());
        assertEquals(3.0, (Double) fares.get(Billete.Tarifas.SUPLEMENTO_AEROPUERTO), 0);
    }
}
