package sync.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.avisos.AvisoDatabase;
import app.avisos.SqliteUbicacionStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvisosSyncTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void theLocationsAreStoredAndSyncedAtMostOnceADay() {
        // no user registered yet: the first start syncs the locations before registering
        Context context = RuntimeEnvironment.getApplication();
        SqliteUbicacionStore store = new SqliteUbicacionStore(context, AvisoDatabase.getInstance(context, null));

        AvisosSyncTask task = new AvisosSyncTask(context, store);
        Boolean synced = task.runSync();
        task.saveSyncDate(synced);

        assertTrue(synced);
        // ubicaciones.json of the stand-in: three locations of station 103
        assertEquals(3, store.loadAvisos(103).size());
        assertFalse(new AvisosSyncTask(context, store).runSync());
    }
}
