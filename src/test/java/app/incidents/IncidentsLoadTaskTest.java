package app.incidents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.media.TaskRunner;

import es.eltara.metroandroid.modelo.red.lineas.EstadoLinea;
import es.eltara.metroandroid.servicios.LocaleManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IncidentsLoadTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void loadsTheStatusOfEveryLineFromTheServer() throws Exception {
        HashMap[] loaded = new HashMap[1];
        IncidentsLoadTask task = new IncidentsLoadTask(RuntimeEnvironment.getApplication(), LocaleManager.Language.ESPANIOL,
                map -> loaded[0] = map, false);
        TaskRunner.execute(task);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        EstadoLinea line2 = (EstadoLinea) loaded[0].get("2");
        assertEquals(EstadoLinea.ColorSemaforo.naranja, line2.getSemaforo());
        assertEquals("2-001", line2.getSituaciones().get(0).getCodigoIncidencia());
        assertEquals(EstadoLinea.ColorSemaforo.verde, ((EstadoLinea) loaded[0].get("1")).getSemaforo());
        assertEquals(4, loaded[0].size());
    }
}
