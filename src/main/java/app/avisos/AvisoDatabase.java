/*
 * Creates and migrates a two-table SQLite store, avisos and ubicaciones, at schema version 3, and
 * hands out one shared writable connection. getInstance builds the helper once and opens the
 * connection, then reopens it on later calls if it was closed; those later calls keep the first
 * context and listener. onCreate builds both tables from column lists and reports the result to a
 * static listener on the main thread through an AsyncTask, and onUpgrade adds the columns
 * introduced in versions 2 and 3. rawQuery runs any SQL and returns both the data cursor and a
 * one-column status cursor, so callers see errors without catching them.
 */
package app.avisos;

import app.callbacks.ToggleCallback;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import es.eltara.metroandroid.modelo.avisos.Aviso;

import java.util.ArrayList;

/**
 * Singleton helper for "avisos_eltara.db" that keeps one shared writable handle for every
 * caller.
 */
public class AvisoDatabase extends SQLiteOpenHelper {
    protected static Context appContext;
    private static AvisoDatabase instance;
    /**
     * Static, so the AsyncTask started in onCreate reads the listener the single instance was
     * built with.
     */
    protected static ToggleCallback listener;
    /**
     * getDatabase returns this handle directly; getInstance refreshes it whenever it is null or
     * closed.
     */
    private static SQLiteDatabase writableDb;

    private AvisoDatabase(Context appCtx, ToggleCallback listener) {
        // The file name and version 3 decide when SQLiteOpenHelper calls onCreate or onUpgrade.
        super(appCtx, "avisos_eltara.db", null, 3);
        AvisoDatabase.listener = listener;
        appContext = appCtx;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give ""; any other string is returned
     * unchanged.
     */
    public static String emptyIfNull(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    static void createAvisosSchema(SQLiteDatabase db) {
        createAvisosTable(db);
    }

    static void createLocationsSchema(SQLiteDatabase db) {
        createLocationsTable(db);
    }

    private static void createAvisosTable(SQLiteDatabase db) {
        // Produces _ID plus nine TEXT NOT NULL and six INTEGER NOT NULL columns, including
        // tipo_aviso, num_coche and codigo_ceise, so a fresh install already has the version-3
        // layout and onUpgrade does not run for it.
        db.execSQL(buildCreateTableSql("avisos", new String[]{"codigo_ubicacion", "descripcion_ubicacion", "linea_ubicacion_aviso", "elemento_afectado", "descripcion", "dir_adjunto", "fecha_envio", "num_coche", "codigo_ceise"}, new String[]{"id_app", "id_estacion", "tipo_ubicacion", "sintoma", "estado", "tipo_aviso"}));
    }

    private static void createLocationsTable(SQLiteDatabase db) {
        // Yields "CREATE TABLE ubicaciones (_ID INTEGER PRIMARY KEY AUTOINCREMENT,
        // codigo_ubicacion TEXT NOT NULL, ..., linea TEXT NOT NULL, estacion INTEGER NOT NULL,
        // tipo INTEGER NOT NULL);".
        db.execSQL(buildCreateTableSql("ubicaciones", new String[]{"codigo_ubicacion", "codigo_equipo", "descripcion", "linea"}, new String[]{"estacion", "tipo"}));
    }

    // Text columns come first, then integer columns, after an autoincrement _ID key.
    private static String buildCreateTableSql(String tableName, String[] textColumns, String[] integerColumns) {
        StringBuffer sql = new StringBuffer("CREATE TABLE ").append(tableName).append(" (");
        sql.append("_ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        if (textColumns != null) {
            int i = 0;
            while (i < textColumns.length) {
                sql.append(textColumns[i]).append(" TEXT NOT NULL");
                // A comma is placed only between text columns; the separator before the integer
                // columns is appended below.
                if (i < textColumns.length - 1) {
                    sql.append(", ");
                }
                i++;
            }
        }
        if (integerColumns != null) {
            sql.append(", ");
            for (int i = 0; i < integerColumns.length; i++) {
                sql.append(integerColumns[i]).append(" INTEGER NOT NULL");
                if (i < integerColumns.length - 1) {
                    sql.append(", ");
                }
            }
        }
        return sql.append(");").toString();
    }

    public static synchronized AvisoDatabase getInstance(Context context, ToggleCallback listener) {
        AvisoDatabase avisoDatabase;
        // This locks the same class monitor as the static synchronized method, so the lock is
        // reentered; creation and reopening are serialized across threads.
        synchronized (AvisoDatabase.class) {
            if (instance == null) {
                instance = new AvisoDatabase(context, listener);
                // The first getWritableDatabase call is where SQLiteOpenHelper runs onCreate or
                // onUpgrade.
                writableDb = instance.getWritableDatabase();
            } else if (writableDb == null || !writableDb.isOpen()) {
                writableDb = instance.getWritableDatabase();
            }
            avisoDatabase = instance;
        }
        return avisoDatabase;
    }

    // Returns [result cursor or null, single-row status cursor with the outcome message].
    public ArrayList rawQuery(String query) {
        ArrayList result = new ArrayList(2);
        SQLiteDatabase db = getDatabase();
        MatrixCursor mCursor = new MatrixCursor(new String[]{"mesage"});
        // Both slots are filled first so set(0) and set(1) are valid; slot 0 stays null when there
        // are no rows or an error occurs.
        result.add(null);
        result.add(null);
        try {
            Cursor cursor = db.rawQuery(query, null);
            mCursor.addRow(new Object[]{"Success"});
            result.set(1, mCursor);
            // Only a cursor with at least one row is returned, already moved to its first row;
            // closing it is then left to the caller.
            if (cursor != null && cursor.getCount() > 0) {
                result.set(0, cursor);
                cursor.moveToFirst();
                return result;
            }
            // An empty cursor is closed here, and the result keeps null in slot 0 with the status
            // "Success".
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            Log.d("printing exception", String.valueOf(e.getMessage()));
            // The status row carries the exception message, or "null" when there is none, and slot
            // 0 stays null.
            mCursor.addRow(new Object[]{"" + e.getMessage()});
            result.set(1, mCursor);
            return result;
        } catch (Exception e) {
            Log.d("printing exception", String.valueOf(e.getMessage()));
            mCursor.addRow(new Object[]{"" + e.getMessage()});
            result.set(1, mCursor);
            return result;
        }
        return result;
    }

    public SQLiteDatabase getDatabase() {
        return writableDb;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Tables are created before onCreate returns. The outcome is reported to the listener in
        // onPostExecute, and any failure is also rethrown so creation is retried.
        Boolean created;
        RuntimeException failure = null;
        try {
            AvisoDatabase.createAvisosSchema(db);
            AvisoDatabase.createLocationsSchema(db);
            created = true;
        } catch (RuntimeException e) {
            created = false;
            failure = e;
        }
        // Copied into a final local so the anonymous task can capture it.
        final Boolean outcome = created;
        // doInBackground only returns the precomputed outcome; the task exists so that
        // onPostExecute delivers it on the main thread after onCreate has returned.
        new AsyncTask<SQLiteDatabase, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(SQLiteDatabase... params) {
                return outcome;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                notifyListener(aBoolean);
            }

            protected void notifyListener(Boolean aBoolean) {
                if (aBoolean != null && AvisoDatabase.listener != null && AvisoDatabase.listener != null) {
                    AvisoDatabase.listener.onToggle(aBoolean);
                }
            }
        }.execute(new SQLiteDatabase[]{db});
        // The task is already started before this point, so the listener still receives false even
        // though the exception propagates.
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(getClass().getPackage().getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Each branch applies one step, so a jump from 1 straight to 3 runs both in order.
        if (oldVersion < 2 && newVersion >= 2) {
            // Existing rows get the ESTACIONES type code and an empty car number, which satisfies
            // the NOT NULL constraints.
            db.execSQL("ALTER TABLE " + "avisos" + " ADD COLUMN tipo_aviso INTEGER NOT NULL DEFAULT " + Aviso.TipoAviso.ESTACIONES.codigoTipoAviso);
            db.execSQL("ALTER TABLE " + "avisos" + " ADD COLUMN num_coche TEXT NOT NULL DEFAULT ''");
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("ALTER TABLE " + "avisos" + " ADD COLUMN codigo_ceise TEXT NOT NULL DEFAULT ''");
        }
    }
}
