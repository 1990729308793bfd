package app.avisos;

import java.util.List;

/**
 * Storage contract for lists of ubicaciones; implementations decide what the int argument selects.
 */
public interface UbicacionStore {
    List loadUbicaciones(int idEstacion);

    void saveUbicaciones(List ubicaciones);
}
