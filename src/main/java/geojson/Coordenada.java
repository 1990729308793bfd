package geojson;

/**
 * Punto de una geometría GeoJSON. GeoJSON escribe cada posición como [longitud, latitud].
 */
public class Coordenada {

    private final double latitud;
    private final double longitud;

    public Coordenada(double latitud, double longitud) {
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }
}
