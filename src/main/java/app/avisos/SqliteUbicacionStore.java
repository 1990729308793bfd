/*
 * Keeps a cache of station locations in the SQLite table "ubicaciones". saveUbicaciones empties
 * the table and inserts the given list, and loadUbicaciones reads back one station's entries
 * ordered by type code. Locations of type ESTACION are skipped both when saving and when loading.
 * Both methods run on the caller's thread through the AvisoDatabase helper. Without a helper
 * nothing is stored and loading returns an empty list.
 */
package app.avisos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase se encarga de centralizar toda la logica para cargar y guardar cache de ubicaciones que se utiliza en el envio avisos
 */

public class SqliteUbicacionStore implements UbicacionStore {

    AvisoDatabase dbHelper;
    Context context;

    public SqliteUbicacionStore(Context context,AvisoDatabase dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }

    /**
     * Returns the new row id, or -1 after logging when any exception occurs, so one bad location
     * does not stop insertUbicaciones from going on with the rest.
     */
    private long insertUbicacion(SQLiteDatabase database,Ubicacion ubicacion) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("estacion", ubicacion.getIdEstacion());
            cv.put("tipo", ubicacion.getTipoUbicacion().codigoTipoUbicacion);
            cv.put("codigo_ubicacion", ubicacion.getCodigoUbicacion());
            cv.put("codigo_equipo", AvisoDatabase.emptyIfNull(ubicacion.getCodigoEquipo()));
            cv.put("descripcion", ubicacion.getDescripcion());
            cv.put("linea", AvisoDatabase.emptyIfNull(ubicacion.getLinea()));
            return database.insertOrThrow("ubicaciones", null, cv);
        } catch(Exception ex) {
            Log.e(context.getPackageName(),String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            return -1;
        }
    }

    private void insertUbicaciones(SQLiteDatabase database,List ubicaciones) {
        long idUbicacion = 0;
        // Each element is cast to Ubicacion. Any other type throws, and saveUbicaciones catches
        // it; the rows inserted before that element remain.
        for(Object obj : ubicaciones) {
            Ubicacion ubicacion = (Ubicacion)obj;
            ubicacion.getIdEstacion();
            // Station-level locations are never written to the cache.
            if(ubicacion.getTipoUbicacion() != Ubicacion.TipoUbicacion.ESTACION) {
                idUbicacion = insertUbicacion(database,ubicacion);
                // A failed row is only logged, and the loop moves on to the next location.
                if(idUbicacion == -1) {
                    Log.e(context.getPackageName(),"Error al guardar la ubicacion con codigo: " + ubicacion.getCodigoUbicacion() + " y codigo equipo:" + ubicacion.getCodigoEquipo());
                }
            }
        }
    }

    @Override
    public List loadUbicaciones(int idEstacion) {
        List<Ubicacion> result = new ArrayList<Ubicacion>();
        if (dbHelper != null) {
            try {
                SQLiteDatabase database = dbHelper.getDatabase();
                StringBuffer where = new StringBuffer("estacion").append("=?");
                String[] whereArgs = new String[]{String.valueOf(idEstacion)};
                String groupBy = null;
                String having = null;
                String orderBy = "tipo ASC";
                String[] columns = null;
                Cursor cursor = database.query("ubicaciones", columns, where.toString(), whereArgs, groupBy, having, orderBy);
                try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int id_estacion = cursor.getInt(cursor.getColumnIndex("estacion"));
                        int tipo_ubicacion_int = cursor.getInt(cursor.getColumnIndex("tipo"));
                        Ubicacion.TipoUbicacion tipo = Ubicacion.TipoUbicacion.getTipoUbicacion(tipo_ubicacion_int);

                        // ESTACION rows are filtered again on reading, even though saving already
                        // leaves them out.
                        if (tipo != Ubicacion.TipoUbicacion.ESTACION) {
                            String codigo_ubicacion = cursor.getString(cursor.getColumnIndex("codigo_ubicacion"));
                            String codigo_equipo = cursor.getString(cursor.getColumnIndex("codigo_equipo"));
                            String descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
                            String linea_ubicacion = cursor.getString(cursor.getColumnIndex("linea"));
                            result.add(new Ubicacion(id_estacion,tipo, codigo_ubicacion, codigo_equipo, descripcion, linea_ubicacion));
                        }
                        cursor.moveToNext();
                    }
                }
                } finally {
                    // The cursor is closed even if reading a row throws; the outer catch then
                    // returns null.
                    cursor.close();
                }
            } catch (Exception ex) {
                result = null;
            }
        }
        return result;
    }

    @Override
    public void saveUbicaciones(List ubicaciones) {
        if (dbHelper != null && ubicaciones != null) {
            try {
                SQLiteDatabase database = dbHelper.getDatabase();
                // Every row is deleted first, so the table then holds only the given list, and an
                // empty list leaves it empty.
                database.delete("ubicaciones", null, null);
                insertUbicaciones(database,ubicaciones);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(context.getPackageName(), String.valueOf(ex.getMessage()));
            }

        }
    }
}
