package es.eltara.metroandroid.modelo.trayectos;

/**
 * Billete sencillo asignado a un trayecto.
 */
public class Billete {

    /**
     * Tarifas del billete sencillo. Cada nombre es el valor "nombre" de una entrada del fichero
     * de tarifas (tarifas_billete_sencillo); el precio viene del campo "valor" de esa entrada.
     * En zona A el precio depende del número de estaciones recorridas (10 o más: la última).
     */
    public enum Tarifas {
        SENCILLO_5_ESTACIONES,
        SENCILLO_6_ESTACIONES,
        SENCILLO_7_ESTACIONES,
        SENCILLO_8_ESTACIONES,
        SENCILLO_9_ESTACIONES,
        SENCILLO_10_ESTACIONES,
        SENCILLO_ZONA_B,
        COMBINADO,
        SUPLEMENTO_AEROPUERTO
    }
}
