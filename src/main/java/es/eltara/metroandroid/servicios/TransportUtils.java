package es.eltara.metroandroid.servicios;

import app.media.TaskRunner;
import tasks.SentidoLoadTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.carrusel.CarruselData;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Métodos del carrusel de ocupación de trenes: sentidos de las líneas, carga del carrusel, orden
 * de los coches e iconos de ocupación.
 */
public abstract class TransportUtils {

    /**
     * Lanza la carga del carrusel de una línea en una vía; el resultado llega a callback.
     */
    public static void executeTask(EltaRaActivity activity, int idLinea, int via, SentidoLoadTask.SentidoCallback callback) {
        TaskRunner.execute(new SentidoLoadTask(activity, idLinea, via, callback));
    }

    /**
     * Un sentido por cada vía de las líneas que tienen información de ocupación, en el orden de
     * número de línea.
     */
    public static List getSentidosConexion() {
        List sentidos = new ArrayList();
        List lineas = new ArrayList();
        for (Linea linea : ServiceLocator.getInstance().getNetwork().getLineas()) {
            if (OccupancyStatsHelper.hasStatisticsSupport(linea) && linea.getTablaVias() != null) {
                lineas.add(linea.getId());
            }
        }
        for (Object idLinea : StationFilters.sortByLineaNumber(lineas)) {
            Linea linea = ServiceLocator.getInstance().getNetwork().getLinea((String) idLinea);
            for (Integer via : linea.getTablaVias().keySet()) {
                sentidos.add(new SentidoConexion(linea.getTablaVias().get(via), linea.getId(), via));
            }
        }
        return sentidos;
    }

    /**
     * Ordena los coches por su orden en el tren: de menor a mayor en la vía 1 y al revés en la
     * otra, de modo que la cabeza del tren queda siempre del lado hacia el que circula.
     */
    public static void sortByOrder(List coches, final int via) {
        Collections.sort(coches, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int orden1 = ((CarruselData.CarruselNode.CarruselTrain.CarruselCar) o1).orderCar;
                int orden2 = ((CarruselData.CarruselNode.CarruselTrain.CarruselCar) o2).orderCar;
                return via == 1 ? Integer.compare(orden1, orden2) : Integer.compare(orden2, orden1);
            }
        });
    }

    /**
     * Nombre del icono del nivel de ocupación de un coche (A, B, C); cualquier otro valor, vacío
     * incluido, da el icono sin información.
     */
    public static String getIconoOcupacion(String tipoOcupacion) {
        switch (tipoOcupacion) {
            case "A":
                return "ocupacion_coche_baja";
            case "B":
                return "ocupacion_coche_media";
            case "C":
                return "ocupacion_coche_alta";
            default:
                return "ocupacion_coche_sin_datos";
        }
    }
}
