package geojson;

import java.util.List;

/**
 * Puntos de una geometría GeoJSON, en el orden en que aparecen.
 */
public class Ruta {

    private final List<Coordenada> coordenadas;

    public Ruta(List<Coordenada> coordenadas) {
        this.coordenadas = coordenadas;
    }

    public List<Coordenada> getCoordenadas() {
        return coordenadas;
    }
}
