/*
 * Stores avisos in the SQLite table "avisos" reached through the AvisoDatabase helper and reads
 * them back. Reading goes through readAvisos: buildAviso fills the fields every type shares, then
 * the type decides whether station, location, car number or CEISE code are added. Writing goes
 * through insertAviso, which fills every column and puts 0 or an empty string where the type has
 * no value. Status changes match rows in one of two ways: updateEstadoRow uses id_app plus
 * tipo_aviso, and updateAvisoEstado uses the internal _ID. Apart from getAvisosByIdApp, each
 * public method runs its query in an AsyncTask given to TaskRunner and passes the outcome to the
 * shared AvisoCallback from onPostExecute.
 */
package app.avisos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.callbacks.AvisoCallback;
import app.media.TaskRunner;
import es.eltara.metroandroid.modelo.avisos.Adjunto;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Clase encargada de persistir los avisos en el dispositivo
 * utilizando sqlite.
 *
 */

public class SqliteAvisoStore implements AvisoStore {

    /**
     * When this is null no query runs: the loads return null, hasPendientes reports false,
     * updateEstado reports 0 rows, and saveAviso and updateAviso hand back the aviso they were
     * given.
     */
    AvisoDatabase dbHelper;
    /**
     * Receives the result of each asynchronous operation. loadAvisos, updateEstado, updateEstados
     * and hasPendientes skip the call when this is null.
     */
    AvisoCallback listener;
    /**
     * Supplies the package name used as the log tag, and resolves element labels and their string
     * resources when avisos are read and written.
     */
    Context context;

    public SqliteAvisoStore(Context context, AvisoDatabase dbHelper, AvisoCallback listener) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.listener = listener;
    }

    /**
     * Fills only the columns common to every aviso type from the current cursor row and always
     * returns a new Aviso; readAvisos adds the type-specific fields afterwards.
     */
    private Aviso buildAviso(Cursor cursor) {
        //Build common fields to all avisos
        long idInterno = cursor.getLong(cursor.getColumnIndex("_ID"));
        long idApp = cursor.getLong(cursor.getColumnIndex("id_app"));
        int tipoInt = cursor.getInt(cursor.getColumnIndex("tipo_aviso"));
        Aviso.TipoAviso tipo = Aviso.TipoAviso.getTipoAviso(tipoInt);

        AvisoManager.IncidentType sintoma = null;
        int codigoSintoma = cursor.getInt(cursor.getColumnIndex("sintoma"));

        // A stored 0 means no symptom, which is what insertAviso writes when getSintoma is null.
        // Any other value is tried first as a code and then, if fromCode finds nothing, as a
        // resource id.
        if(codigoSintoma != 0) {
            sintoma = AvisoManager.IncidentType.fromCode(codigoSintoma);
            if (sintoma == null) {
                sintoma = AvisoManager.IncidentType.fromResId(codigoSintoma);
            }
        }

        AvisoManager.ElementType elementoAfectado = null;
        String elementoLabel = cursor.getString(cursor.getColumnIndex("elemento_afectado"));

        // The element is stored as label text, so mapping it back needs the context. A null or
        // empty label leaves elementoAfectado null.
        if(!TextUtils.isEmpty(elementoLabel)) {
            elementoAfectado = AvisoManager.ElementType.fromLabel(context, elementoLabel);
        }

        String descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
        int estadoInt = cursor.getInt(cursor.getColumnIndex("estado"));
        Aviso.EstadoAviso estado = Aviso.EstadoAviso.getEstado(estadoInt);

        String fecha = cursor.getString(cursor.getColumnIndex("fecha_envio"));
        String dirAdjunto = cursor.getString(cursor.getColumnIndex("dir_adjunto"));
        Adjunto adjunto = null;

        // insertAviso writes an empty value here when the aviso has no attachment, so only a
        // non-empty path creates an Adjunto holding the parsed Uri.
        if(!TextUtils.isEmpty(dirAdjunto)) {
            adjunto = new Adjunto();
            adjunto.setUri(Uri.parse(dirAdjunto));
        }
        return new Aviso(tipo,idInterno,idApp,elementoAfectado,sintoma,descripcion, estado,adjunto,fecha);
    }

    /**
     * The row keeps only the station id. The Estacion object is looked up in the network held by
     * ServiceLocator.
     */
    private Estacion readEstacion(Cursor cursor) {
        int id_estacion = cursor.getInt(cursor.getColumnIndex("id_estacion"));
        return ServiceLocator.getInstance().getNetwork().getEstacion(id_estacion);
    }

    /**
     * Rebuilds the location from the four columns that insertAviso fills for station and furniture
     * avisos.
     */
    private Ubicacion readUbicacion(Cursor cursor) {

        int tipo_ubicacion_int = cursor.getInt(cursor.getColumnIndex("tipo_ubicacion"));
        Ubicacion.TipoUbicacion tipo = Ubicacion.TipoUbicacion.getTipoUbicacion(tipo_ubicacion_int);
        String codigo_ubicacion = cursor.getString(cursor.getColumnIndex("codigo_ubicacion"));
        String descripcion = cursor.getString(cursor.getColumnIndex("descripcion_ubicacion"));
        String linea_ubicacion = cursor.getString(cursor.getColumnIndex("linea_ubicacion_aviso"));
        Ubicacion ubicacion = new Ubicacion();
        ubicacion.setTipoUbicacion(tipo);
        ubicacion.setCodigoUbicacion(codigo_ubicacion);
        ubicacion.setDescripcion(descripcion);
        ubicacion.setLinea(linea_ubicacion);

        return ubicacion;
    }

    private String readCodigoCeise(Cursor cursor) {
        String codigoCeise = cursor.getString(cursor.getColumnIndex("codigo_ceise"));
        return codigoCeise;
    }

    /**
     * Returns null, not an empty list, when the cursor has no rows, because the list is created
     * only after moveToFirst succeeds. Rows keep the cursor's order. This method does not close
     * the cursor; each caller closes it in a finally block.
     */
    private List readAvisos(Cursor cursor) {
        List<Aviso>  avisos = null;
        if(cursor.moveToFirst()) {
            avisos = new ArrayList<Aviso>();
            while(!cursor.isAfterLast()) {

                Aviso aviso = buildAviso(cursor);
                if (aviso != null) {
                    // ESTACIONES adds station and location, MOBILIARIO adds the CEISE code as
                    // well, TRENES adds only the car number, and any other type keeps just the
                    // common fields.
                    switch (aviso.getTipoAviso()) {

                        case ESTACIONES:
                            Estacion estacion = readEstacion(cursor);
                            Ubicacion ubicacion = readUbicacion(cursor);
                            aviso.setEstacion(estacion);
                            aviso.setUbicacion(ubicacion);
                            break;
                        case TRENES:
                            aviso.setNumCoche(cursor.getString(cursor.getColumnIndex("num_coche")));
                            break;
                        case MOBILIARIO:
                            estacion = readEstacion(cursor);
                            ubicacion = readUbicacion(cursor);
                            String codigoCeise = readCodigoCeise(cursor);
                            aviso.setEstacion(estacion);
                            aviso.setUbicacion(ubicacion);
                            aviso.setCodigoCEISE(codigoCeise);
                            break;
                        default:
                            break;
                    }

                    avisos.add(aviso);
                }
                // The cursor advances whether or not an aviso was built, so the loop always
                // reaches the end.
                cursor.moveToNext();
            }

        }
        return avisos;
    }

    /**
     * Returns the row id produced by insertOrThrow. Columns that do not apply to the type keep the
     * defaults below. For example, a TRENES aviso stores id_estacion 0, tipo_ubicacion 0 and empty
     * location strings, and takes only num_coche from the aviso.
     */
    private long insertAviso(SQLiteDatabase database,Aviso aviso) {
        int idEstacion = 0;
        int tipoUbicacion = 0;
        String numCoche = "";
        String codigoUbicacion = "";
        String linea_ubicacion = "";
        String descripcion_ubicacion = "";

        switch (aviso.getTipoAviso()) {

            case TRENES:
                numCoche = AvisoDatabase.emptyIfNull(aviso.getNumCoche());
                break;
            case MOBILIARIO:
            case ESTACIONES:
                // These types need a non-null station and location. A null throws here, and
                // saveAviso catches it and reports null to the listener.
                idEstacion = aviso.getEstacion().getId();
                tipoUbicacion = aviso.getUbicacion().getTipoUbicacion().codigoTipoUbicacion;
                codigoUbicacion = AvisoDatabase.emptyIfNull(aviso.getUbicacion().getCodigoUbicacion());
                linea_ubicacion = AvisoDatabase.emptyIfNull(aviso.getUbicacion().getLinea());
                descripcion_ubicacion = AvisoDatabase.emptyIfNull(aviso.getUbicacion().getDescripcion());
                break;
            default:
                    //Nada que hacer
                    break;
        }

        ContentValues cv = new ContentValues();
        // The aviso's getId value goes to id_app, the column that updateEstadoRow and
        // getAvisosByIdApp later match on.
        cv.put("id_app", aviso.getId());
        cv.put("id_estacion", idEstacion);
        cv.put("tipo_ubicacion", tipoUbicacion);
        cv.put("codigo_ubicacion", codigoUbicacion);
        cv.put("linea_ubicacion_aviso", linea_ubicacion);
        cv.put("descripcion_ubicacion", descripcion_ubicacion);

        // Without a symptom 0 is stored, which buildAviso reads back as no symptom.
        if(aviso.getSintoma() != null) {
            cv.put("sintoma", aviso.getSintoma().codigo);
        } else {
            cv.put("sintoma", 0);
        }

        if(aviso.getElementoAfectado() == null) {
            cv.put("elemento_afectado", AvisoDatabase.emptyIfNull(null));
        } else {
            // Stores the localized text of the element's string resource; buildAviso maps it back
            // with fromLabel using the same context.
            cv.put("elemento_afectado", context.getString(aviso.getElementoAfectado().nombre));
        }

        cv.put("descripcion", AvisoDatabase.emptyIfNull(aviso.getDescripcion()));
        cv.put("estado", aviso.getEstado().codigoEstado);
        cv.put("dir_adjunto", AvisoDatabase.emptyIfNull(aviso.getAdjunto() != null ? aviso.getAdjunto().getUri().toString() : ""));
        cv.put("fecha_envio",aviso.getFechaEnvio());
        cv.put("tipo_aviso",aviso.getTipoAviso().codigoTipoAviso);
        cv.put("num_coche",numCoche);
        cv.put("codigo_ceise",AvisoDatabase.emptyIfNull(aviso.getCodigoCEISE()));

        // Database errors come out as exceptions from insertOrThrow and are handled by the
        // caller's catch in saveAviso.
        return database.insertOrThrow("avisos",null,cv);
    }


    /**
     * The idInterno argument is compared with the id_app column, not with _ID. Every row with that
     * id_app and type gets the new state, and the number of changed rows is returned.
     */
    private int updateEstadoRow(SQLiteDatabase database, long idInterno,Aviso.TipoAviso tipoAviso, int codigoEstado) {
        ContentValues cv = new ContentValues();
        cv.put("estado", codigoEstado);
        StringBuffer where = new StringBuffer("id_app").append("=? AND ").append("tipo_aviso").append("=?");
        // The argument order must follow the placeholders in the where clause: id_app first, then
        // the type code.
        String[] whereArgs = new String[]{String.valueOf(idInterno),String.valueOf(tipoAviso.codigoTipoAviso)};
        return database.update("avisos", cv, where.toString(), whereArgs);
    }

    @Override
    public void updateEstado(final long idInterno,final Aviso.TipoAviso tipoAviso,final Aviso.EstadoAviso estado) {
        TaskRunner.execute(new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {

                // Each background task sets its worker thread to maximum priority before it
                // touches the database.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                int affectedRows = 0;
                if (dbHelper != null) {
                    try {
                        SQLiteDatabase database = dbHelper.getDatabase();
                        if (idInterno >= 0) {
                            affectedRows = updateEstadoRow(database, idInterno,tipoAviso, estado.codigoEstado);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(context.getPackageName(), "Error al actualizar el estado del aviso con id: " + idInterno);
                    }
                }
                return affectedRows;
            }

            @Override
            protected void onPostExecute(Integer result) {
                deliverResult(result);
            }

            protected void deliverResult(Integer affectedRows) {
                if(affectedRows != null && listener != null) {
                    listener.onAvisoFiltered(idInterno,tipoAviso,estado);
                }
            }
        });
    }

    @Override
    public void saveAviso(final Aviso aviso) {

        TaskRunner.execute(new AsyncTask<Void, Void, Aviso>() {

            @Override
            protected Aviso doInBackground(Void... params) {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                Aviso result = aviso;

                if (dbHelper != null) {
                    try {
                        SQLiteDatabase database = dbHelper.getDatabase();
                        // A null aviso is returned as it is, so the listener receives null, just
                        // as it does on failure.
                        if (aviso == null) {
                            return result;
                        }
                        long idInterno = insertAviso(database, aviso);
                        if(idInterno != -1) {
                            aviso.setIdInterno(idInterno);
                        } else {
                            Log.e(context.getPackageName(),"Error al guardar el aviso con fecha: " + aviso.getFechaEnvio() + " id:0");
                            result = null;
                        }
                    } catch (Exception e) {
                        Log.e(context.getPackageName(), String.valueOf(e.getMessage()));
                        result = null;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Aviso result) {
                deliverResult(result);
            }

            protected void deliverResult(Aviso aviso) {
                listener.onAvisoSaved(aviso);
            }
        });
    }

    @Override
    public void loadAvisos() {
        TaskRunner.execute(new AsyncTask<Void, Void, List>() {

            @Override
            protected List doInBackground(Void... params) {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                List<Aviso> result = null;

                if (dbHelper != null) {
                    try {
                        SQLiteDatabase database = dbHelper.getDatabase();
                        // readAvisos replaces this empty list, so an empty table still produces
                        // null.
                        result = new ArrayList<Aviso>();
                        String where = null;
                        String whereArgs[] = null;
                        String groupBy = null;
                        String having = null;
                        String orderBy = "_ID DESC";
                        Cursor cursor = database.query("avisos",null, where, whereArgs, groupBy, having, orderBy);
                        try {
                            result = readAvisos(cursor);
                        } finally {
                            // The cursor is closed even if building an aviso throws; the outer
                            // catch then turns the failure into a null result.
                            cursor.close();
                        }
                    } catch (Exception e) {
                        result = null;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List result) {
                deliverResult(result);
            }

            protected void deliverResult(List avisos) {
                if(listener != null) {
                    listener.onAvisosLoaded(avisos);
                }
            }
        });
    }

    /**
     * Finds the row by its internal _ID from getIdInterno and rewrites both id_app and estado,
     * linking a saved row to its app id. It runs on the caller's thread with the database passed
     * in.
     */
    public int updateAvisoEstado(SQLiteDatabase database,Aviso aviso,long idApp,Aviso.EstadoAviso estado) {

        ContentValues cv = new ContentValues();
        cv.put("id_app", idApp);
        cv.put("estado", estado.codigoEstado);
        StringBuffer where = new StringBuffer("_ID").append("=?");
        String[] whereArgs = new String[]{String.valueOf(aviso.getIdInterno())};
        return database.update("avisos", cv, where.toString(), whereArgs);
    }

    @Override
    public void updateAviso(final Aviso aviso, final long idApp, final Aviso.EstadoAviso estado) {
        TaskRunner.execute(new AsyncTask<Void, Void, Aviso>() {
            @Override
            protected Aviso doInBackground(Void... params) {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                Aviso result = aviso;

                if (dbHelper != null) {
                    try {
                        SQLiteDatabase database = dbHelper.getDatabase();
                        if (aviso == null) {
                            return result;
                        }
                        int affectedRows = updateAvisoEstado(database, aviso,idApp,estado);
                        if (affectedRows == 0) {
                            Log.e(context.getPackageName(), "Error al actualizar el aviso con fecha: " + aviso.getFechaEnvio() + " id:0");
                            result = null;
                        }
                    } catch (Exception e) {
                        Log.e(context.getPackageName(), String.valueOf(e.getMessage()));
                        result = null;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Aviso result) {
                deliverResult(result);
            }

            protected void deliverResult(Aviso aviso) {
                listener.onAvisoReminderSet(aviso,idApp,estado);
            }
        });




    }

    @Override
    public List getAvisosByIdApp(long idApp) {
        List<Aviso> result = null;
        if (dbHelper != null) {
            try {
                SQLiteDatabase database = dbHelper.getDatabase();
                StringBuffer where = new StringBuffer("id_app").append("=?");
                String[] whereArgs = new String[]{String.valueOf(idApp)};
                String groupBy = null;
                String having = null;
                String orderBy = "_ID DESC";
                String[] columns = null;
                Cursor cursor = database.query("avisos", columns, where.toString(), whereArgs, groupBy, having, orderBy);
                try {
                    result = readAvisos(cursor);
                } finally {
                    cursor.close();
                }
            } catch (Exception ex) {
                result = null;
            }
        }
        return result;
    }

    @Override
    public void updateEstados(final HashMap estadosAvisos) {

        TaskRunner.execute(new AsyncTask<Void, Void, HashMap>() {

            @Override
            protected HashMap doInBackground(Void... params) {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                HashMap<Aviso,Aviso.EstadoAviso> result = null;
                if (estadosAvisos != null && estadosAvisos.size() > 0) {
                    result = new HashMap<Aviso,Aviso.EstadoAviso>();
                    if (dbHelper != null) {
                        try {
                            SQLiteDatabase database = dbHelper.getDatabase();
                            int affectedRows = 0;
                            Set<Aviso> keys = estadosAvisos.keySet();
                            for (Aviso aviso:keys) {
                                // A null state throws on codigoEstado. The catch below then ends
                                // the loop, and entries already updated are still reported.
                                Aviso.EstadoAviso estado = (Aviso.EstadoAviso)estadosAvisos.get(aviso);
                                if (aviso != null && aviso.getId() >= 0) {
                                    affectedRows = updateEstadoRow(database, aviso.getId(), aviso.getTipoAviso(), estado.codigoEstado);
                                    if (affectedRows > 0) {
                                        result.put(aviso, estado);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e(context.getPackageName(), "Error al actualizar el estado del aviso:" + ex.getMessage());
                        }

                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(HashMap result) {
                deliverResult(result);
            }

            protected void deliverResult(HashMap updatedEstados) {
                if(updatedEstados != null && updatedEstados.size() > 0 && listener != null) {
                    listener.onAvisosMapLoaded(updatedEstados);
                }
            }
        });
    }

    @Override
    public void hasPendientes() {
        TaskRunner.execute(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                boolean result = false;

                if (dbHelper != null) {
                    try {
                        SQLiteDatabase database = dbHelper.getDatabase();
                        String where = "estado=?";
                        String whereArgs[] = new String[]{String.valueOf(Aviso.EstadoAviso.PENDIENTE.codigoEstado)};
                        String groupBy = null;
                        String having = null;
                        Cursor cursor = database.query("avisos",null, where, whereArgs, groupBy, having, null);
                        try {
                            result = cursor.moveToFirst();
                        } finally {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        result = false;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                deliverResult(result);
            }

            protected void deliverResult(Boolean pendientes) {
                if(listener != null) {
                    listener.onAvisoStatus(pendientes);
                }
            }
        });
    }


}
