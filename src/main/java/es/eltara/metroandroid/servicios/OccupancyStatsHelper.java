package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.media.TaskRunner;
import app.prefs.Preferences;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyInterval;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyIntervalsResponse;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyQuery;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Métodos relativos a las estadísticas de ocupación
 */
public abstract class OccupancyStatsHelper {

    /**
     * Carga la información disponible de estadísticas de ocupación para la línea sobre la que se
     * está consultando
     *
     * @param query En su caso, datos de la línea seleccionada en ese momento
     */
    public static void loadOccupancyStats(final AppCompatActivity activity, final OccupancyQuery query) {
        // Runs the query asynchronously. A null or empty result shows the generic error dialog. A
        // result is passed on only when the activity is a EltaRaActivity; otherwise it is
        // dropped.
        TaskRunner.execute(new app.occupancy2.OccupancyStatisticsTask(activity, query, new app.callbacks.ItemsCallback() {
            @Override
            public void onItemsRefreshed(List items) {

            }

            @Override
            public void onItemsLoaded(List statsList) {
                if (statsList != null && statsList.size() > 0) {
                    // Consulta exitosa
                    OccupancyIntervalsResponse statsResponse = new OccupancyIntervalsResponse();
                    statsResponse.setDatosConsultaEstadisticasOcupacion(query);
                    statsResponse.setListaIntervalos(statsList);

                    if(activity instanceof EltaRaActivity){
                        ((EltaRaActivity) activity).onIndexedItem(R.string.bundle_key_occupancy_stats_response, statsResponse);
                    }
                } else {
                    // Mensaje de error
                    showStatsError(activity);
                }
            }

            // Shows the received message as is, under the statistics title.
            @Override
            public void onErrorMessage(String message) {
                String title = activity.getString(R.string.boton_accion_estadisticas_ocupacion);
            // Mensaje de error
                DialogosAlerta.mostrarDialogoSimple(activity, app.base.ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK, title, message, null);
            }
        }));
    }

    /**
     * Each legend text comes from "leyenda_ocupacion_*#" plus the language code, with the bundled
     * string as default. Colours use codes A to D, so the legend matches getOccupancyColor.
     */
    public static void bindLegend(Context context,View legendLayout){
        TextView leyVacioText = (TextView) legendLayout.findViewById(R.id.legend_ley_vacio_text);
        LinearLayout leyVacioColor = (LinearLayout) legendLayout.findViewById(R.id.bloque_leyenda_muy_baja_2);
        TextView leyBajaText = (TextView) legendLayout.findViewById(R.id.legend_ley_bajo_text);
        LinearLayout leyBajaColor = (LinearLayout) legendLayout.findViewById(R.id.bloque_leyenda_baja_1);
        TextView leyMediaText = (TextView) legendLayout.findViewById(R.id.legend_ley_medio_text);
        LinearLayout leyMediaColor = (LinearLayout) legendLayout.findViewById(R.id.bloque_leyenda_media_1);
        TextView leyAltaText = (TextView) legendLayout.findViewById(R.id.legend_ley_alto_text);
        LinearLayout leyAltaColor = (LinearLayout) legendLayout.findViewById(R.id.bloque_leyenda_alta_1);

        LocaleManager.Language language = LocaleManager
                .loadLanguage(context);

        String text = Preferences.getString(context,"leyenda_ocupacion_muy_baja#"+language.code,context.getString(R.string.legend_layout_ley_vacio));
        leyVacioText.setText(text);
        leyVacioColor.setBackgroundColor(OccupancyStatsHelper.getOccupancyColor(context,"A"));

        text = Preferences.getString(context,"leyenda_ocupacion_baja#"+language.code,context.getString(R.string.legend_layout_ley_bajo));
        leyBajaText.setText(text);
        leyBajaColor.setBackgroundColor(OccupancyStatsHelper.getOccupancyColor(context,"B"));

        text = Preferences.getString(context,"leyenda_ocupacion_media#"+language.code,context.getString(R.string.legend_layout_ley_medio));
        leyMediaText.setText(text);
        leyMediaColor.setBackgroundColor(OccupancyStatsHelper.getOccupancyColor(context,"C"));

        text = Preferences.getString(context,"leyenda_ocupacion_alta#"+language.code,context.getString(R.string.legend_layout_ley_alto));
        leyAltaText.setText(text);
        leyAltaColor.setBackgroundColor(OccupancyStatsHelper.getOccupancyColor(context,"D"));
    }

    /**
     * ¿Tiene capacidad de mostrar estadísticas de ocupación una línea concreta?
     *
     * @param linea La línea cuya información se está consultando
     */
    public static boolean hasStatisticsSupport(Linea linea){
        // A null line counts as supported. Discarded lines and "ML1" are never supported.
        if(linea != null){
            if(StationFilters.isLineaDiscarded(linea.getId())) {
                return false;
            }

            switch(linea.getId()){
                case "ML1": return false;
                default:return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Determina el color con el que se muestra un nivel de ocupación
     *
     * @param idOcupacion ID interno de ocupación
     */
    public static int getOccupancyColor(Context context, String idOcupacion){
        // Codes "A" to "D" map to the four occupancy levels. Null, empty or any other code keeps
        // the no-information colour.
        int color = Preferences.getInt(context, "color_sin_informacion", ContextCompat.getColor(context, R.color.estado_sin_servicio));

        if(!TextUtils.isEmpty(idOcupacion)) {
            switch (idOcupacion) {
                case "A":
                    color = Preferences.getInt(context, "color_ocupacion_muy_baja", ContextCompat.getColor(context, R.color.estado_con_servicio_parcial));
                    break;
                case "B":
                    color = Preferences.getInt(context, "color_ocupacion_baja", ContextCompat.getColor(context, R.color.estado_con_incidencias));
                    break;
                case "C":
                    color = Preferences.getInt(context, "color_ocupacion_media", ContextCompat.getColor(context, R.color.estado_con_incidencias_media));
                    break;
                case "D":
                    color = Preferences.getInt(context, "color_ocupacion_alta", ContextCompat.getColor(context, R.color.estado_con_incidencias_alta));
                    break;
                default:
                    break;
            }
        }

        return color;
    }

    /**
     * Determina la dirección de la línea pulsada: en las circulares según el último carácter del
     * identificador y en el resto contrastando con la estación de origen
     */
    public static String getDirection(Linea linePath, String idStationClicked){
        // Returns null when the line is null, the id is empty, or a circular line's id ends in
        // anything other than "1" or "2".
        String direction = null;
        if(linePath != null && !TextUtils.isEmpty(idStationClicked)){
            if(linePath.isCircular()){
                // Solo hay dos direcciones posibles
                idStationClicked = idStationClicked.substring(idStationClicked.length()-1);
                switch(idStationClicked){
                    case "1":direction = "DESC";break;
                    case "2":direction = "ASC";break;
                }
            }else{
                // Line "R" is ASC unless the clicked station is entry 1 of its track table. Other
                // lines are ASC only from their origin station.
                if(linePath.getId().equals("R")){
                    if(!idStationClicked.equals(linePath.getTablaVias().get(1))){
                        direction = "ASC";
                    }else{
                        direction = "DESC";
                    }
                }else{
                    if(idStationClicked.equals(linePath.getOrigen())){
                        direction = "ASC";
                    }else{
                        direction = "DESC";
                    }
                }
            }
        }
        return direction;
    }

    /**
     * Recibe un texto en formato HH:mm y devuelve el calendario correspondiente con ese momento del
     * día actual.
     */
    private static Calendar parseTimeToCalendar(String text){
        // For example, "07:30" gives today at 07:30:00.000, with seconds and milliseconds zeroed
        // so bounds fall exactly on the minute. Text without ":" or with non-numeric parts throws.
        Calendar today = Calendar.getInstance();

        today.setTime(new Date());

        String aux = text;
        int hours = Integer.parseInt(aux.split(":")[0]);
        int minutes = Integer.parseInt(aux.split(":")[1]);
        today.set(Calendar.HOUR_OF_DAY,hours);
        today.set(Calendar.MINUTE,minutes);
        today.set(Calendar.SECOND,0);
        today.set(Calendar.MILLISECOND,0);

        return today;
    }

    public static int getConnectionId(Estacion station, String connectionId,String direction){
        // The flat table takes precedence and ignores direction. The per-direction table is used
        // when the flat one is null or empty, and 0 is returned when it has no entry for the
        // connection.
        if(station.getTablaConexionesId()!=null && (!station.getTablaConexionesId().isEmpty() || station.getTablaConexionesIdPorDirecciones()==null)){
            Integer id = station.getTablaConexionesId().get(connectionId);
            return id != null ? id : 0;
        }else{
            HashMap<String,Integer> elementArray = station.getTablaConexionesIdPorDirecciones().get(connectionId);
            if(elementArray != null){
                Integer id = elementArray.get(direction);
                return id != null ? id : 0;
            }
        }

        return 0;
    }

    /**
     * Devuelve el índice el intervalo de tiempo en el que se permanece en ese momento
     * @return Índice, negativo si no existe
     */
    private static int findCurrentIntervalIndex(List displayIntervals){
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        // Start is inclusive and end is exclusive, both on today's date. The first matching
        // interval wins.
        for(int i=0;i<displayIntervals.size();i++){
            OccupancyInterval elemento = (OccupancyInterval)displayIntervals.get(i);

            Calendar init = parseTimeToCalendar(elemento.getHoraInicio());
            Calendar end = parseTimeToCalendar(elemento.getHoraFin());
            if((init.before(now) || init.equals(now)) && end.after(now)){

                return i;
            }
        }

        return -1;
    }

    public static void showStatsError(AppCompatActivity activity){
        String title = activity.getString(R.string.boton_accion_estadisticas_ocupacion);
        String subtitle = activity.getString(R.string.mensaje_error_estadisticas_ocupacion_disponibles);
        DialogosAlerta.mostrarDialogoSimple(activity,app.base.ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK, title, subtitle, null);
    }

    /**
     * Ordena los intervalos recibidos por hora de comienzo y los devuelve empezando por el
     * intervalo actual; los anteriores se añaden al final, hasta el que empieza a las 01:15.
     * Si no hay intervalo actual, la lista devuelta está vacía.
     */
    public static List sortIntervals(List displayIntervals) {
        if(displayIntervals!=null){
            List result = new ArrayList<>();

            Comparator cmp = new IntervalComparator();
            // Sorts the caller's list in place, and the index below refers to this sorted order.
            Collections.sort(displayIntervals, cmp);

            // Leo desde el primero que me toca mostrar
            int index = findCurrentIntervalIndex(displayIntervals);

            if(index >= 0){
                // Muestro desde la hora actual de uso

                for(int i=index;i<displayIntervals.size();i++){
                    OccupancyInterval elemento = (OccupancyInterval)displayIntervals.get(i);

                    result.add(elemento);

                }

                // Earlier intervals wrap round to the end, up to and including the one starting at
                // "01:15". With starts 00:30, 00:45, 01:00, 01:15, 01:30…, the appended ones are
                // 00:30 to 01:15. The match is on exact text, so without a "01:15" start every
                // earlier interval is appended.
                for(int i=0;i<index;i++){
                    OccupancyInterval elemento = (OccupancyInterval)displayIntervals.get(i);

                    result.add(elemento);
                    if(elemento.getHoraInicio().equals("01:15")){
                        // Última que se debe mostrar
                        break;
                    }
                }
            }

            return result;
        }else{
            return null;
        }
    }

    /**
     * Orders by start time in milliseconds, ascending. Because the Comparator is raw, the list
     * must hold only OccupancyInterval objects.
     */
    private static class IntervalComparator implements Comparator{
        public int compareByStart(OccupancyInterval interval1,OccupancyInterval interval2){
            return Integer.valueOf(interval1.getMilisegHoraInicio()).compareTo(interval2.getMilisegHoraInicio());
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByStart((OccupancyInterval)o1,(OccupancyInterval)o2);
        }
    }

    public static void bindStatsClick(final AppCompatActivity activity, final OccupancyQuery query, ImageView imageView){
        // Does nothing if the view or query is null. Each click starts a fresh load.
        if(imageView!=null && query !=null){
            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadOccupancyStats(activity,query);
                }
            });
        }
    }
}
