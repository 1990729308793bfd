package app.model;

import es.eltara.metroandroid.modelo.estadoEstacion.Equipo;

import java.util.List;

/**
 * Estado de una estación y de sus equipos (escaleras, ascensores...) tal como lo devuelve el
 * servicio de accesibilidad.
 */
public class ItemModel {

    /**
     * Estado de la estación. Cada constante lleva el código "EstadoEstacion" del servicio.
     */
    public enum StationStatus {
        NORMAL(0),
        CERRADA(1),
        SIN_INCIDENCIAS(2),
        SIN_INSTALACIONES(3),
        NO_DISPONIBLE(4),
        ERROR(-1);

        public final int codigo;

        StationStatus(int codigo) {
            this.codigo = codigo;
        }

        /**
         * Un código que no corresponde a ninguna constante da ERROR.
         */
        public static StationStatus lookup(int codigo) {
            for (StationStatus status : values()) {
                if (status.codigo == codigo) {
                    return status;
                }
            }
            return ERROR;
        }
    }

    /** Sin consultar el servicio el estado es ERROR (no hay información). */
    private StationStatus estado = StationStatus.ERROR;

    private List<Equipo> equipos;

    public StationStatus getEstado() {
        return estado;
    }

    public void setEstado(StationStatus estado) {
        this.estado = estado;
    }

    public List<Equipo> getEquipos() {
        return equipos;
    }

    public void setEquipos(List<Equipo> equipos) {
        this.equipos = equipos;
    }
}
