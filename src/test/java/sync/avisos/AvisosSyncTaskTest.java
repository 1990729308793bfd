/*
 * Covers two paths of AvisoDatabase. In the first, AvisosSyncTask loads the stub server's
 * locations into SqliteUbicacionStore and then refuses a second sync. In the second, a version 1
 * avisos table built in a separate in-memory database is upgraded. Its sorted column names must
 * then match those of the schema the helper creates fresh.
 */
package sync.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.avisos.AvisoDatabase;
import app.avisos.SqliteUbicacionStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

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
        // Both tasks share this store over the singleton database, so the second task reads what
        // the first wrote.
        SqliteUbicacionStore store = new SqliteUbicacionStore(context, AvisoDatabase.getInstance(context, null));

        AvisosSyncTask task = new AvisosSyncTask(context, store);
        Boolean synced = task.runSync();
        // The result is handed back to be recorded. The second task, a new instance, still returns
        // false, so the record outlives the first task.
        task.saveSyncDate(synced);

        assertTrue(synced);
        // ubicaciones.json of the stand-in: three locations of station 103
        assertEquals(3, store.loadUbicaciones(103).size());
        // Same day as the first run, so no second sync happens.
        assertFalse(new AvisosSyncTask(context, store).runSync());
    }

    @Test
    public void anInstallAtSchemaVersionOneIsUpgradedToTheColumnsOfAFreshOne() {
        AvisoDatabase database = AvisoDatabase.getInstance(RuntimeEnvironment.getApplication(), null);
        // the avisos table of version 1: no tipo_aviso, num_coche nor codigo_ceise yet
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE avisos (_ID INTEGER PRIMARY KEY AUTOINCREMENT, codigo_ubicacion TEXT NOT NULL, "
                + "descripcion_ubicacion TEXT NOT NULL, linea_ubicacion_aviso TEXT NOT NULL, elemento_afectado TEXT NOT NULL, "
                + "descripcion TEXT NOT NULL, dir_adjunto TEXT NOT NULL, fecha_envio TEXT NOT NULL, id_app INTEGER NOT NULL, "
                + "id_estacion INTEGER NOT NULL, tipo_ubicacion INTEGER NOT NULL, sintoma INTEGER NOT NULL, estado INTEGER NOT NULL);");

        // Only the helper's upgrade code is used; it changes the old database passed in, from
        // version 1 to 3.
        database.onUpgrade(old, 1, 3);

        assertEquals(columns(database.getDatabase()), columns(old));
    }

    private static String columns(SQLiteDatabase db) {
        // Null columns select all of them; the query is made only for its column names.
        Cursor cursor = db.query("avisos", null, null, null, null, null, null);
        String[] names = cursor.getColumnNames();
        cursor.close();
        // Sorted, so columns the upgrade appends compare equal whatever their position.
        Arrays.sort(names);
        return Arrays.toString(names);
    }
}
