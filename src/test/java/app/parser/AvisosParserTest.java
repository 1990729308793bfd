/*
 * Checks that AvisosParser turns a notices reply into a map from each idaviso to an EstadoAviso,
 * whether estado comes as an enum name or as a numeric code.
 */
package app.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import es.eltara.metroandroid.modelo.avisos.Aviso.EstadoAviso;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The states of the sent notices as the server lists them (sincrometroenlinea 2), in text or
 * numeric codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvisosParserTest {

    @Test
    public void mapsTextAndNumericCodesAndKeepsUnknownOnesRegistered() throws Exception {
        HashMap states = new AvisosParser("{\"Avisos\":[{\"idaviso\":\"7\",\"estado\":\"RESUELTO\"},"
                + "{\"idaviso\":\"8\",\"estado\":\"19\"},{\"idaviso\":\"9\",\"estado\":\"20\"},"
                + "{\"idaviso\":\"10\",\"estado\":\"EN_TRAMITE\"}]}").parseAvisos();

        assertEquals(EstadoAviso.RESUELTO, states.get("7"));
        // Each numeric code is checked on its own: 19 reads as NO_PROCEDE, and 20 as RESUELTO, the
        // same state as the text RESUELTO above.
        assertEquals(EstadoAviso.NO_PROCEDE, states.get("8"));
        assertEquals(EstadoAviso.RESUELTO, states.get("9"));
        // EN_TRAMITE is not read as a state of its own, yet its notice stays in the map as
        // REGISTRADO rather than being dropped.
        assertEquals(EstadoAviso.REGISTRADO, states.get("10"));
    }
}
