package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.media.ViewUtils;
import app.prefs.Preferences;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.aforo.AforoControlInfo;
import es.eltara.metroandroid.modelo.aforo.AforoStation;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers for the occupancy (aforo) panels. Bar counts, thresholds and delay texts are read
 * from Preferences, each with a built-in default.
 */
public abstract class OccupancyUtils {

    /**
     * Delay level returned by getDelayLevel. BAJA means no delays, MEDIA means light delays and
     * ALTA means high delays.
     */
    public enum AforoLevel{
        BAJA,MEDIA,ALTA
    }

    /**
     * Muestra el icono y su correspondiente color de activo o inactivo, según el aforo recibido
     * Podrá haber 3 niveles de aforo (bajo, medio, alto) en función del porcentaje recibido
     */
    private static void setLevelIcons(Context context, View layout, int percentage, boolean countingEnabled) {
        // All three icons are reset to inactive first, so a reused panel never keeps the level
        // from an earlier binding. After that, at most one icon is activated.
        ImageView justLevel1Icon = (ImageView) layout.findViewById(R.id.aforo_icon_nivel_1);
        ImageView justLevel2Icon = (ImageView) layout.findViewById(R.id.aforo_icon_nivel_2);
        ImageView justLevel3Icon = (ImageView) layout.findViewById(R.id.aforo_icon_nivel_3);
        justLevel1Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.sustitucion_servicio_no_activo));
        justLevel2Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.sustitucion_servicio_no_activo));
        justLevel3Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.sustitucion_servicio_no_activo));

        if (countingEnabled) {
            // Bands are below 50 low, 50 to 99 medium, and 100 or more high, which includes the
            // 101 marker from getPercentage. With counting off, all three icons stay inactive.
            if (percentage < 50) {
                // Nivel bajo (icono activo)
                justLevel1Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.sustitucion_listo));
            } else if (percentage >= 50 && percentage < 100) {
                // Nivel medio (icono activo)
                justLevel2Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.sustitucion_parcial));
            } else {
                // Nivel alto (icono activo)
                justLevel3Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.sustitucion_cancelada));
            }
        }
    }

    /**
     * Muestra el texto con las horas y el porcentaje en la posición de mediciones
     */
    private static void setTimeRangeText(Context context, View layout, int percentage, Date fechaInicio, Date fechaFin, boolean countingEnabled) {
        TextView rangeText = (TextView) layout.findViewById(R.id.aforo_time_range_text);
        String horaInicio = formatHour(fechaInicio);
        String horaFin = formatHour(fechaFin);
        String sPercentage = percentage + "%";
        // Without counting, only the time range is shown, with no percentage.
        if (!countingEnabled) {
            String text = context.getResources().getString(R.string.title_time_ranges,horaInicio,horaFin);
            rangeText.setText(text);
        }else{
            String text = context.getResources().getString(R.string.aforo_last_measure_format,sPercentage,horaInicio,horaFin);
            rangeText.setText(text);
            // Only exactly 100 swaps in its own text, which happens at capacity or when the excess
            // stays under the disable threshold. A value of 101 keeps the general format.
            if(percentage == 100){
                text = context.getResources().getString(R.string.aforo_100_last_measure_format,horaInicio,horaFin);
                rangeText.setText(text);
            }
        }
    }

    /**
     * Muestra el texto con la información de los retardos en la medición de aforos
     */
    private static void setDelayText(Context context, View layout, AforoStation aforoStation) {
        TextView delayText = (TextView) layout.findViewById(R.id.aforo_info_delay);

        // A null station leaves the text untouched. Otherwise the current control info must be
        // non-null, which bindAforoView checks before calling.
        if (aforoStation != null) {
            delayText.setVisibility(View.VISIBLE);
            AforoLevel delayLevel = getDelayLevel(context, aforoStation);
            AforoControlInfo aforoInfo = aforoStation.getInfoControlAforoAhora();
            Date fechaInicio = aforoInfo.getFechaInicio();
            Date fechaFin = aforoInfo.getFechaFin();
            // Takes the minutes in the current measurement and multiplies them by the high-delay
            // bar count. A 15-minute interval with the default 5 bars gives 75 minutes in the
            // text.
            int diferencia = (int) ((fechaFin.getTime() - fechaInicio.getTime()) / 60000);
            diferencia = diferencia * getHighDelayBars(context);

            LocaleManager.Language language = LocaleManager
                    .loadLanguage(context);

            switch (delayLevel) {
                case ALTA:
                    delayText.setText(getHighDelayText(context,language,diferencia));
                    break;
                case MEDIA:
                    delayText.setText(getMediumDelayText(context,language,diferencia));
                    break;
                case BAJA:
                    delayText.setText(getNoDelayText(context,language,diferencia));
                    break;
            }
        }
    }

    /**
     * Returns true when counting is off, or when passes exceed capacity by at least
     * getDisableThreshold percent. Returns false for null info or for passes at or below capacity.
     */
    public static boolean isOverThreshold(Context context, AforoControlInfo aforoControlInfo) {

        boolean overThresholdShown = false;

        if (aforoControlInfo != null) {
            if (aforoControlInfo.isAplicaConteo()) {
                if (aforoControlInfo.getPasos() <= aforoControlInfo.getAforo()) {
                    // Aforo sin overbooking

                    return overThresholdShown;
                } else {

                    // Aforo con overbooking

                    float porcentaje = Math.round((float)((aforoControlInfo.getPasos()-aforoControlInfo.getAforo())*100) / aforoControlInfo.getAforo());

                    // The excess is a percentage over capacity. For example, capacity 200 with 450
                    // passes gives round(250*100/200) = 125, which meets the default threshold of
                    // 100.
                    if(porcentaje >= getDisableThreshold(context)){

                        overThresholdShown = true;

                    }
                }

            } else {
                // Sin conteo de pasos
                overThresholdShown = true;
            }
        }

        return overThresholdShown;
    }

    /**
     * Returns true only when both the station and its current control info are non-null.
     */
    public static boolean hasControlInfo(AforoStation aforoStation){
        boolean hasInfo = false;

        if(aforoStation == null){
            return hasInfo;
        }else{
            // La información de aforos de las estaciones seleccionadas tiene que estar disponible
            if(aforoStation.getInfoControlAforoAhora()!=null){
                return true;
            }
        }

        return hasInfo;
    }

    /**
     * A null or empty list gives false. Every element is cast to AforoStation and must have
     * current control info.
     */
    public static boolean allHaveControlInfo(List aforoStationsList){
        if(aforoStationsList == null){
            return false;
        }else{
            if(aforoStationsList.size()==0){
                return false;
            }else{
                for(Object aforoStation : aforoStationsList){
                    if(!hasControlInfo((AforoStation)aforoStation)){
                        return false;
                    }
                }

                return true;
            }
        }
    }

    /**
     * Defaults to enabled when the setting has never been stored.
     */
    public static boolean isAforoActive(Context context){
        // ¿Está activa la opción de mostrar los paneles de aforo?
        return Preferences.getBoolean(context,"aforo_activo",true);
    }

    /**
     * Formatea las horas, con el formato 1ª línea de inicio y en 2ª línea el fin
     */
    private static String formatTimeRange(AforoControlInfo aforoControlInfo) {
        // Produces start above end, e.g. "08:00-\n08:15". Null info gives an empty string.
        StringBuffer buffer = new StringBuffer();

        if (aforoControlInfo != null) {
            buffer.append(formatHour(aforoControlInfo.getFechaInicio()));
            buffer.append("-\n");
            buffer.append(formatHour(aforoControlInfo.getFechaFin()));
        }

        return buffer.toString();
    }

    /**
     * Formatea la hora de una fecha
     */
    private static String formatHour(Date fecha) {
        // Uses a 24-hour clock in the default time zone. A new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("HH:mm").format(fecha);
    }

    /**
     * Takes the first getHistoryCount entries and inserts each at position 0, so they come back
     * reversed. History [a, b, c] with a limit of 2 gives [b, a]. A null station or history gives
     * an empty list.
     */
    public static List getReversedHistory(Context context,AforoStation aforoStation){
        List<AforoControlInfo> list = new ArrayList<AforoControlInfo>();
        if(aforoStation!=null) {
            if(aforoStation.getHistorico()!=null){
                // Calculo los datos que hay que mostrar
                int numberOfElementsToRead = getHistoryCount(context,aforoStation);

                if (numberOfElementsToRead > 0) {
                    for (int i = 0; i < numberOfElementsToRead; i++) {
                        list.add(0,aforoStation.getHistorico().get(i));
                    }
                }

            }
        }

        return list;
    }

    /**
     * Uses the same entries as getReversedHistory but keeps history order, each formatted by
     * formatTimeRange.
     */
    public static List getHistoryTexts(Context context,AforoStation aforoStation) {
        List<String> list = new ArrayList<String>();
        if(aforoStation!=null && aforoStation.getHistorico()!=null) {
            // Calculo los datos que hay que mostrar
            int numberOfElementsToRead = getHistoryCount(context,aforoStation);

            if (numberOfElementsToRead > 0) {
                for (int i = 0; i < numberOfElementsToRead; i++) {
                    AforoControlInfo auxAforo = aforoStation.getHistorico().get(i);
                    list.add(formatTimeRange(auxAforo));
                }
            }
        }

        return list;
    }

    public static String getHighDelayText(Context context,LocaleManager.Language language,int value){
        // The key is the bar-count key plus "#" and the language code, so each language has its
        // own template. "XXXX" becomes the minutes, and the Spanish default is used when nothing
        // is stored.
        String key = "num_barras_demora_alta#"+language.code;
        String text = Preferences.getString(context,key,"Altas demoras en los últimos XXXX minutos");

        return text.replace("XXXX",String.valueOf(value));
    }

    public static String getNoDelayText(Context context,LocaleManager.Language language,int value){
        // Same scheme as getHighDelayText, using the low-delay key.
        String key = "num_barras_demora_baja#"+language.code;
        String text = Preferences.getString(context,key,"Sin demoras en los últimos XXXX minutos");

        return text.replace("XXXX",String.valueOf(value));
    }

    public static String getMediumDelayText(Context context,LocaleManager.Language language,int value){
        // Same scheme as getHighDelayText, using the medium-delay key.
        String key = "num_barras_demora_media#"+language.code;
        String text = Preferences.getString(context,key,"Ligeras demoras en los últimos XXXX minutos");

        return text.replace("XXXX",String.valueOf(value));
    }

    /**
     * Cantidad de elementos del histórico a presentar
     */
    public static int getHistoryCount(Context context,AforoStation aforoStation) {
        // Returns the history size capped at the histogram bar count, so 12 entries with the
        // default 9 bars give 9. A null station or history gives 0.
        int numElements = 0;
        if (aforoStation != null && aforoStation.getHistorico() != null) {
            numElements = aforoStation.getHistorico().size();
            if (numElements > getHistogramBars(context)) {
                numElements = getHistogramBars(context);
            }
        }
        return numElements;
    }

    /**
     * Cantidad de barras del histograma a representar
     */
    public static int getHistogramBars(Context context){
        // Defaults to 9. This is also the cap used by getHistoryCount.
        return Preferences.getInt(context,"num_barras_histograma",9);
    }

    /**
     * Cantidad de barras del histograma en las que tiene que haber demoras para que se considere altas demoras
     */
    public static int getHighDelayBars(Context context){
        // Defaults to 5. This many consecutive bars at 100 means ALTA, and the same value
        // multiplies the interval length in the delay text.
        return Preferences.getInt(context,"num_barras_demora_alta",5);
    }

    /**
     * Cantidad de barras del histograma en las que tiene que haber demoras para que se considere
     * medias demoras
     */
    public static int getMediumDelayBars(Context context){
        // Defaults to 3. At least this many consecutive bars at 100, but fewer than the high
        // count, means MEDIA.
        return Preferences.getInt(context,"num_barras_demora_media",3);
    }

    /**
     * Counts minutes from the start of the first shown entry to the end of the last shown entry.
     * Nine back-to-back 15-minute entries give 135. Returns 0 when nothing is shown.
     */
    public static int getHistoryDurationMinutes(Context context,AforoStation aforoStation) {
        int minutos = 0;

        int numElements = getHistoryCount(context,aforoStation);

        if (numElements > 0) {
            AforoControlInfo first = aforoStation.getHistorico().get(0);
            AforoControlInfo last = aforoStation.getHistorico().get(numElements-1);
            Date firstDate = first.getFechaInicio();
            Date lastDate = last.getFechaFin();
            long diferencia = (lastDate.getTime() - firstDate.getTime()) / 60000;

            minutos = (int) diferencia;
        }

        return minutos;
    }

    /**
     * Devuelve el porcentaje de ocupación:
     * - 0 si no hay datos
     * - 101 si no se aplica conteo o si el exceso de aforo alcanza el umbral de deshabilitación
     * - 100 si se supera el aforo sin alcanzar dicho umbral
     */
    public static int getPercentage(Context context,AforoControlInfo aforoControlInfo){
        int percentage = 0;
        if (aforoControlInfo != null) {
            if (aforoControlInfo.isAplicaConteo()) {
                // For example, 150 passes against capacity 200 give 75. 250 passes give 125, an
                // excess of 25 % that is under the default threshold, so 100 is returned.
                percentage = Math.round((float)(aforoControlInfo.getPasos() * 100) / aforoControlInfo.getAforo());

                if(percentage > 100){
                    if(isOverThreshold(context,aforoControlInfo)){
                        percentage = 101;
                    }else{
                        percentage = 100;
                    }
                }
            } else {
                percentage = 101;
            }
        }
        return percentage;
    }

    /**
     * Defaults to 100, so passes of at least twice the capacity mark the measurement as invalid.
     */
    public static int getDisableThreshold(Context context){
        // A partir de qué valor de porcentaje de overbooking se considera que el dato no es válido
        return Preferences.getInt(context,"porcentaje_deshabilitar_control_aforo",100);
    }

    /**
     * Keys are aforo ids and values are lists of Linea. Stations 153 and 1053 split their lines
     * across two aforo ids, with line "ML1" under the second id. Every other station gets one
     * entry keyed by StationUtils.getAforoId, holding its connection lines in order.
     */
    public static HashMap getStationLinesMap(Estacion est){
        HashMap linesMap = new HashMap();

        app.network.NetworkInfo2 networkData = ServiceLocator.getInstance().getNetwork();

        // Estaciones cuyas líneas se reparten entre dos identificadores de aforo
        switch(est.getId()){
            case 153:
                List<Linea> t4Lines = new ArrayList<Linea>();
                t4Lines.add(networkData.getLinea("1"));
                t4Lines.add(networkData.getLinea("4"));
                linesMap.put(153, t4Lines);
                List<Linea> secondLine = new ArrayList<Linea>();
                secondLine.add(networkData.getLinea("ML1"));
                linesMap.put(5111,secondLine);
                break;
            case 1053:
                List<Linea> plmLines = new ArrayList<Linea>();
                plmLines.add(networkData.getLinea("10"));
                linesMap.put(1053,plmLines);
                List<Linea> secondPCervantes = new ArrayList<Linea>();
                secondPCervantes.add(networkData.getLinea("ML1"));
                linesMap.put(5119,secondPCervantes);
                break;
            default:
                List<String> lineConnections = est.getConexiones();
                int targetStation = StationUtils.getStationMatrixId(est);
                List<Linea> linesToShow = new ArrayList<Linea>();
                // The list is put into the map before it is filled. Because the map holds the same
                // list object, later additions appear in the map.
                linesMap.put(targetStation, linesToShow);
                for (String idLinea : lineConnections) {
                    Linea connectionLine = ServiceLocator.getInstance().getNetwork().getLinea(idLinea);
                    linesToShow.add(connectionLine);
                }
                break;
        }

        return linesMap;
    }

    /**
     * ¿Qué nivel de demoras hay en la estación?
     * Demoras altas si la estación tiene n barras con demoras, empezando por la última
     * Demoras medias si tiene k barras (corresponde con el parámetro de barras con demoras medias)
     * No hay demoras en otro caso
     */
    public static AforoLevel getDelayLevel(Context context,AforoStation station){
        // Walks the history backwards from the last entry, counting consecutive entries at exactly
        // 100 after rounding and clamping. The run ends at the first other entry or when the
        // high-delay count is reached. With defaults 5 and 3, a run of 5 gives ALTA, 3 or 4 give
        // MEDIA, and fewer give BAJA. A null station or history gives BAJA.
        boolean keepChecking = true;
        AforoLevel delayLevel = AforoLevel.BAJA;

        if(station!=null && station.getHistorico()!=null) {
            int contador = 0;
            int cantidadVueltas = 0;
            int i = station.getHistorico().size()-1;

            while(keepChecking && i>=0){
                AforoControlInfo aforoControlInfo = station.getHistorico().get(i);

                int aforoActual = getPercentage(context,aforoControlInfo);

                // Counting-off and invalid entries (101) satisfy isOverThreshold, so they break
                // the run just like entries under 100.
                if(aforoActual < 100 || isOverThreshold(context,aforoControlInfo)){
                    keepChecking = false;
                }else{
                    contador++;
                    cantidadVueltas++;
                }

                // contador and cantidadVueltas always grow together, so this caps the run at the
                // high-delay count and lets the ALTA check below use equality.
                if(cantidadVueltas == getHighDelayBars(context)){
                    keepChecking = false;
                }

                i--;
            }

            if(contador == getHighDelayBars(context) ){
                // Altas demoras
                delayLevel = AforoLevel.ALTA;
            }else{
                if(contador >= getMediumDelayBars(context)){
                    // Medias demoras
                    delayLevel = AforoLevel.MEDIA;
                }
            }

        }

        return delayLevel;
    }

    /**
     * Se muestra el panel de aforos en la parte superior de la lista
     */
    public static void showAforoPanels(EltaRaActivity activity, View v, FragmentManager fragmentManager, List list, boolean countingEnabled) {
        // Selección de la primera línea de un 2 líneas
        final View view1Aforo = v.findViewById(R.id.line_aforo_scroll_1);
        final View view1Line = v.findViewById(R.id.line_status_view_1);
        final View view1Diagram = v.findViewById(R.id.detailed_diagram_layout_1);
        final View drawer = v.findViewById(R.id.drawer_layout);

        // Selección de la segunda línea de un 2 líneas
        final View view2Aforo = v.findViewById(R.id.line_aforo_scroll_2);
        final View view2Line = v.findViewById(R.id.line_status_view_2);
        final View view2Diagram = v.findViewById(R.id.detailed_diagram_layout_2);

        // The list must hold AforoStation objects that all have current control info; otherwise
        // every panel view is hidden. One station uses only the first panel. Otherwise the first
        // two stations fill both panels and each gets a diagram fragment.
        if (OccupancyUtils.allHaveControlInfo(list)) {
            if(list.size()==1){
                // 1 solo panel
                view1Line.setVisibility(View.GONE);
                drawer.setVisibility(View.GONE);

                view2Line.setVisibility(View.GONE);
                view2Aforo.setVisibility(View.GONE);
                view2Diagram.setVisibility(View.GONE);

                bindAforoView(activity,(AforoStation)list.get(0),view1Aforo,countingEnabled);

                fragmentManager.beginTransaction().replace(R.id.detailed_diagram_layout_1, app.aforo.histogram.AforoHistogramFragment.newInstance((AforoStation)list.get(0))).commit();

            }else{
                // Varias líneas, mostrar los paneles de aforo correspondientes a las líneas por las que se controla el aforo
                showTwoAforoPanels(activity,list,v,countingEnabled);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.detailed_diagram_layout_1, app.aforo.histogram.AforoHistogramFragment.newInstance((AforoStation)list.get(0)));
                transaction.replace(R.id.detailed_diagram_layout_2, app.aforo.histogram.AforoHistogramFragment.newInstance((AforoStation)list.get(1))).commit();
            }

        } else {
            // Se oculta el panel de aforos
            view1Line.setVisibility(View.GONE);
            view1Aforo.setVisibility(View.GONE);
            view1Diagram.setVisibility(View.GONE);
            drawer.setVisibility(View.GONE);

            view2Line.setVisibility(View.GONE);
            view2Aforo.setVisibility(View.GONE);
            view2Diagram.setVisibility(View.GONE);
        }
    }

    /**
     * A null station leaves both layouts untouched.
     */
    public static void showAforoForLine(EltaRaActivity activity,AforoStation aforoStation,View linesLayout,View aforoLayout,boolean countingEnabled){
        // Relleno de las líneas correspondientes al diagrama de aforos
        if(aforoStation!=null){
            OccupancyUtils.showLineIcons(activity,aforoStation.getLineas(),linesLayout);

            // Carga de valor de aforo
            OccupancyUtils.bindAforoView(activity,aforoStation,aforoLayout,countingEnabled);
        }
    }

    /**
     * Does nothing unless the list holds at least two stations. Only the first two are shown.
     */
    private static void showTwoAforoPanels(EltaRaActivity activity, List list, View v, boolean countingEnabled) {
        if(list!=null && list.size()>=2){
            // Relleno de las líneas correspondientes al primer diagrama de aforos
            View lineas1Linea = v.findViewById(R.id.line_status_view_1);
            View aforo1Linea = v.findViewById(R.id.line_aforo_scroll_1);
            showAforoForLine(activity,(AforoStation)list.get(0),lineas1Linea,aforo1Linea,countingEnabled);

            // Relleno de las líneas correspondientes al segundo diagrama de aforos
            View lineas2Linea = v.findViewById(R.id.line_status_view_2);
            View aforo2Linea = v.findViewById(R.id.line_aforo_scroll_2);
            showAforoForLine(activity,(AforoStation)list.get(1),lineas2Linea,aforo2Linea,countingEnabled);
        }
    }

    /**
     * Two flags are in play. Icons and range text follow the measurement's own isAplicaConteo,
     * while countingEnabled only decides whether the delay block is visible. A null station or
     * missing current info shows the no-data state and attaches no click listener.
     */
    public static void bindAforoView(final EltaRaActivity activity, final AforoStation aforoStation, View panelAforo, boolean countingEnabled){

        LinearLayout delayLayout = (LinearLayout) panelAforo.findViewById(R.id.aforo_info_delay_layout);

        if(aforoStation!=null){
            AforoControlInfo aforoControlInfo = aforoStation.getInfoControlAforoAhora();

            if (aforoControlInfo != null) {
                // The click opens this station's history detail through the activity.
                panelAforo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mostrar el detalle del histórico de aforos y ocupación
                        activity.onIndexedItem(R.string.bundle_key_aforo_info_station, aforoStation);
                    }
                });

                int percentage = OccupancyUtils.getPercentage(activity,aforoControlInfo);
                setLevelIcons(activity, panelAforo, percentage, aforoControlInfo.isAplicaConteo());
                setTimeRangeText(activity, panelAforo, percentage, aforoControlInfo.getFechaInicio(), aforoControlInfo.getFechaFin(), aforoControlInfo.isAplicaConteo());
                setDelayText(activity,panelAforo,aforoStation);
                if(countingEnabled){
                    delayLayout.setVisibility(View.VISIBLE);
                }else{
                    delayLayout.setVisibility(View.GONE);
                }


            } else {
                showNoDataAforo(activity,panelAforo);
            }
        }else{
            showNoDataAforo(activity,panelAforo);
        }
    }

    /**
     * Also hides the delay text that setDelayText makes visible, so a panel reused for a station
     * without data does not keep an old delay message.
     */
    public static void showNoDataAforo(EltaRaActivity activity,View panelAforo){
        ImageView justLevel1Icon = (ImageView) panelAforo.findViewById(R.id.aforo_icon_nivel_1);
        ImageView justLevel2Icon = (ImageView) panelAforo.findViewById(R.id.aforo_icon_nivel_2);
        ImageView justLevel3Icon = (ImageView) panelAforo.findViewById(R.id.aforo_icon_nivel_3);
        LinearLayout delayLayout = (LinearLayout) panelAforo.findViewById(R.id.aforo_info_delay_layout);
        TextView delayText = (TextView) panelAforo.findViewById(R.id.aforo_info_delay);

        justLevel1Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.sustitucion_servicio_no_activo));
        justLevel2Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.sustitucion_servicio_no_activo));
        justLevel3Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.sustitucion_servicio_no_activo));

        TextView rangeText = (TextView) panelAforo.findViewById(R.id.aforo_time_range_text);
        rangeText.setText(activity.getResources().getString(R.string.no_aforo_text));
        delayLayout.setVisibility(View.GONE);
        delayText.setVisibility(View.GONE);
    }

    /**
     * Para las líneas de la estación seleccionadas, muestra el icono según el código de línea
     */
    private static void showLineIcons(Context context, List<Linea> lineas, View panelLineas) {
        // A null list leaves the icons as they are.
        if (lineas != null) {

            // Hasta 4 iconos de línea; los que sobran se ocultan
            for (int numIconView = 0; numIconView < 4; numIconView++) {
                // Icon views are found by the names "image0" to "image3". At most four lines get
                // an icon, and unused slots are hidden.
                View icon = panelLineas.findViewById(ResourceUtils.getIdentifier(context, "image" + numIconView, "id"));
                if (numIconView < lineas.size()) {
                    icon.setVisibility(View.VISIBLE);
                    // Muestro la imagen de la línea que corresponda
                    ViewUtils.applyDrawable(context, context.getResources().getDrawable(ResourceUtils.getLineaIconId(context, lineas.get(numIconView))), icon, 3);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }

}
