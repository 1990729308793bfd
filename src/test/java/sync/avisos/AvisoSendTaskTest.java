/*
 * Sends one hand-built train notice through AvisoSendTask with no registration stored. It expects
 * the result map to hold that same notice object under key 0.
 */
package sync.avisos;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import es.eltara.metroandroid.modelo.avisos.Aviso;

import java.util.Collections;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvisoSendTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * A TRENES notice with a car number, a description and a send date in the format this test
     * uses.
     */
    private static Aviso trainNotice() {
        Aviso aviso = new Aviso(Aviso.TipoAviso.TRENES);
        aviso.setNumCoche("3124");
        aviso.setDescripcion("Puerta bloqueada");
        aviso.setFechaEnvio("161226_10:00");
        return aviso;
    }

    @Test
    public void aNoticeOfAnUnregisteredUserIsRefusedAndKeptUnderIdZero() {
        Context context = RuntimeEnvironment.getApplication();
        Aviso aviso = trainNotice();

        // The list holds the single notice; null and false are passed as the remaining constructor
        // arguments.
        HashMap<Long, Aviso> sent = new AvisoSendTask(context, Collections.singletonList(aviso), null, false).sendAvisos();

        // assertSame checks identity, so the map must return the very object that was sent, under
        // key 0L.
        assertSame(aviso, sent.get(0L));
    }
}
