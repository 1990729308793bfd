package sync.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.servicios.RegistroHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    private static Aviso trainNotice() {
        Aviso aviso = new Aviso(Aviso.TipoAviso.TRENES);
        aviso.setNumCoche("3124");
        aviso.setDescripcion("Puerta bloqueada");
        aviso.setFechaEnvio("161226_10:00");
        return aviso;
    }

    @Test
    public void theServerStoresTheNoticeAndAnswersItsId() {
        Context context = RuntimeEnvironment.getApplication();
        RegistroHelper.guardarIdUsuario(context, "5001");
        Aviso aviso = trainNotice();

        HashMap<Long, Aviso> sent = new AvisoSendTask(context, Collections.singletonList(aviso), null, false).sendAvisos();

        List<Map<String, String>> received = StubServer.receivedNotices();
        Map<String, String> stored = received.get(received.size() - 1);
        assertSame(aviso, sent.get(Long.valueOf(stored.get("idaviso"))));
        assertEquals("3124", stored.get("coche"));
        assertEquals("2", stored.get("metroenlinea"));
    }

    @Test
    public void aNoticeOfAnUnregisteredUserIsRefusedAndKeptUnderIdZero() {
        Context context = RuntimeEnvironment.getApplication();
        Aviso aviso = trainNotice();

        HashMap<Long, Aviso> sent = new AvisoSendTask(context, Collections.singletonList(aviso), null, false).sendAvisos();

        assertSame(aviso, sent.get(0L));
    }
}
