package es.eltara.metroandroid.servicios;

import android.app.Activity;
import android.content.Context;

import app.prefs.Preferences;
import app.media.LocationFinder;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.modelo.red.estaciones.DistanciaEstacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta;
import es.eltara.metroandroid.modelo.trayectos.Trayecto;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Busqueda de rutas.
 */
public abstract class RutaFinder {

    /**
     * Calcula la ruta recomendada entre dos puntos determinados por Localizable.
     * <p/>
     * Busca la ruta recomendada entre las estaciones más cercanas
     * a los puntos dados
     * <p/>
     * @param activity          Activity que hace la llamada.
     * @param ubicacion         Punto de partida
     * @param destino           Punto de llegada
     * @param opcionesRuta      Opciones de la búsqueda
     * @return Trayecto
     */
    public static Trayecto calcularRuta(final Activity activity, final Estacion2 ubicacion, final Estacion2 destino, final OpcionesRuta opcionesRuta) {

        /*
        * 1. Se buscan las estaciones cercanas (550m) al origen y destino.
        * 2. Se selecciona la estación más cercana al origen y al destino de la lista anterior.
        * 3. Se calcula la ruta recomendada entre las dos estaciones.
        * */
        final List<Estacion> estacionList = ((MetroApplication) activity.getApplication()).
                getCurrentTrip().getEstaciones();

        // Both ends use a fixed 550 m radius. If the point is itself an Estacion, the list holds
        // only that station at 0 m.
        List<DistanciaEstacion> listaEstacionesCercanasOrigen = RutaFinder.estacionesCercanas(activity,
                ubicacion, estacionList, 550.0F);
        List<DistanciaEstacion> listaEstacionesCercanasDestino = RutaFinder.estacionesCercanas(activity,
                destino, estacionList, 550.0F);

        // Only the closest entry of each list is used. The list must not be empty, because the
        // first element is always read.
        Estacion estacionOrigen = RutaFinder.estacionMasCercana(activity, listaEstacionesCercanasOrigen);
        Estacion estacionDestino = RutaFinder.estacionMasCercana(activity, listaEstacionesCercanasDestino);

        return ((MetroApplication) activity.getApplication()).getCurrentTrip().getGrafo()
                .obtenerRutaRecomendada(estacionOrigen, estacionDestino,
                        opcionesRuta.getIdTipoRuta());
    }

    /**
     * Radius in meters set by the user, defaulting to 550. calcularRuta does not read it.
     */
    public static int distanciaMaximaEstacionesCercanas(Context context) {
        return Preferences.getInt(context, "distancia_maxima_estaciones_cercanas", 550);
    }

    public static Estacion estacionMasCercana(Activity activity,
                                              List<DistanciaEstacion> listaEstacionesCercanas) {

        List<DistanciaEstacion> listaEstacionesOrdenadas = ordenarPorDistancia(listaEstacionesCercanas);

        // An empty list makes get(0) throw IndexOutOfBoundsException.
        DistanciaEstacion estacionCercana = listaEstacionesOrdenadas.get(0);
        return ((MetroApplication) activity.getApplication()).getCurrentTrip()
                .getEstacion(estacionCercana.getIdEstacion());
    }

    /**
     * Scales the straight-line meters by 0.90 and rounds. For example, 1000.0 gives 900, and 555.0
     * gives 499.5, which rounds to 500.
     */
    public static int distanciaAPie(double metrosVuela) {

        return redondearDistancia(metrosVuela * 0.90);
    }

    /**
     * Calcula la lista de estaciones cercanas al punto recibido por parámetro. El radio
     * máximo es la distancia recibida
     *
     * @param c Contexto para la ubicacion del usuario
     * @param loc Punto a partir del cual se buscan las estaciones cercanas.
     * @param lista Lista de estaciones entre las cuales se realiza la busqueda.
     * @param distanciaMaxima Distancia máxima en la que buscar estaciones.
     * @return List<DistanciaEstacion> con las estaciones a menor distancia ordenadas.
     */
    public static List<DistanciaEstacion> estacionesCercanas(Context c, Estacion2 loc, List<Estacion> lista,
                                                             float distanciaMaxima) {
        // Returns null when loc is null. Callers that sort or index the result must handle that.
        List<DistanciaEstacion> rst = null;

        if (loc != null) {
            // An Estacion input skips the distance search: lista and distanciaMaxima are ignored
            // and the station's own id is returned at distance 0.
            if (loc instanceof Estacion) {
                rst = new ArrayList<>();
                rst.add(new DistanciaEstacion(0, ((Estacion) loc).getId()));
            } else {
                rst = estacionesCercanasFiltradas(c, loc, lista, distanciaMaxima);
            }
        }

        return rst;
    }

    public static List<DistanciaEstacion> estacionesCercanasFiltradas(Context c, Estacion2 loc, List<Estacion> lista,
                                                                      float distanciaMaxima) {
        List<DistanciaEstacion> rst = new ArrayList<>();

        if (lista != null && loc != null) {
            List<DistanciaEstacion> proximas = new ArrayList<>();
            for (Estacion estacion : lista) {
                DistanciaEstacion estacionCercana =
                        LocationFinder.buildStationDistance(c, estacion, loc);
                // Stations for which no distance can be built are left out.
                if (estacionCercana != null) {
                    proximas.add(estacionCercana);
                }
            }

            List<DistanciaEstacion> listaEstacionesOrdenadas = ordenarPorDistancia(proximas);

            // Ends up as the index of the first station beyond the radius, or the list size if none
            // is. With distances 120, 400 and 700 and a radius of 550, size is 2 and the first two
            // are returned.
            int size = listaEstacionesOrdenadas.size();
            for (int n = 0; n < listaEstacionesOrdenadas.size(); n++) {
                // Strictly greater, so a station exactly at the radius is kept.
                if (listaEstacionesOrdenadas.get(n).getMetros() > distanciaMaxima) {
                    size = n;
                    break;
                }
            }

            // Si ya supera la distancia máxima la más cercana,
            // solo se devuelve la más cercana
            if (size == 0) {
                // At least one station must have produced a distance. An empty list makes get(0)
                // throw.
                rst.add(listaEstacionesOrdenadas.get(0));
            } else {
                for (int i = 0; i < size; i++) {
                    rst.add(listaEstacionesOrdenadas.get(i));
                }
            }
        }

        return rst;
    }

    /**
     * Ordena la lista de estaciones por distancia.
     */
    public static List<DistanciaEstacion> ordenarPorDistancia(List<DistanciaEstacion> lista) {

        List<DistanciaEstacion> rst = null;

        if (lista != null) {
            // With no comparator, the heap uses the compareTo of DistanciaEstacion. Iterating a
            // heap is not ordered, so elements are taken out one by one with poll, least first.
            // The order of ties is unspecified.
            PriorityQueue<DistanciaEstacion> heap = new PriorityQueue<>();
            //AÑADIMOS LA LISTA DE ESTACIONES DESORDENADAS
            heap.addAll(lista);

            rst = new ArrayList<>();
            while (!heap.isEmpty()) {
                //IREMOS OBTENIENDO POCO A POCO LAS ESTACIONES ORDENADAS
                rst.add(heap.poll());
            }
        }

        // A null input gives null, not an empty list.
        return rst;
    }

    public static int redondearDistancia(double distance) {
        // Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2. intValue keeps the low 32
        // bits, so values outside the int range wrap.
        return Long.valueOf(Math.round(distance)).intValue();
    }
}
