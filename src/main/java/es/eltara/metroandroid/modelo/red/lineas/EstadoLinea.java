/*
 * Holds a line's traffic-light colour and its list of Incidencia situations, and derives from them
 * whether the line is under works and a readable text dump.
 */
package es.eltara.metroandroid.modelo.red.lineas;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class EstadoLinea implements Serializable {
    /**
     * Kept fixed so that serialized states stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    public enum ColorSemaforo {
        verde, naranja, rojo
    }

    private ColorSemaforo semaforo;
    private List<Incidencia> situaciones;

    public EstadoLinea() {
    }

    public ColorSemaforo getSemaforo() {
        return semaforo;
    }

    public List<Incidencia> getSituaciones() {
        return situaciones;
    }

    /**
     * Returns true as soon as any situation reports enObras(). It returns false when the list is
     * null, empty, or has no situation under works.
     */
    public boolean lineaEnObras() {
        if (situaciones!=null){
            for(Incidencia incidencia:situaciones){
                if (incidencia.enObras()){
                    return true;
                }
            }
        }
        return false;
    }

    public void setSemaforo(ColorSemaforo semaforo) {
        this.semaforo = semaforo;
    }

    public void setSituaciones(List<Incidencia> situaciones) {
        this.situaciones = situaciones;
    }

    @Override
    public String toString() {
        // semaforo is dereferenced, so it must be set before calling this. Each situation's own
        // text is appended in list order, followed by the works flag.
        StringBuilder builder = new StringBuilder();

        builder.append("Estado: ");
        builder.append(semaforo.toString());
        builder.append("\n");
        if (situaciones!=null){
            builder.append("Situaciones: \n");
            for(Incidencia incidencia:situaciones){
                builder.append(incidencia.toString());
            }
        }
        else{
            builder.append("Situaciones nulo");
        }
        builder.append("En obras: ");
        builder.append(lineaEnObras());
        return builder.toString();

    }
}
