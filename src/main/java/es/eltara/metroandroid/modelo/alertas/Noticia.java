/*
 * Immutable value holding one news item: date, title, description and link, all strings set once
 * by the constructor and only read back through getters.
 */
package es.eltara.metroandroid.modelo.alertas;

import java.io.Serializable;

/**
 * Noticia publicada por el servidor de notificaciones (lista "Noticias").
 */
public class Noticia implements Serializable {

    /**
     * Fixed serial version; changing the fields without changing this value can break reading
     * instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    private final String fecha;
    private final String titulo;
    private final String descripcion;
    private final String url;

    public Noticia(String fecha, String titulo, String descripcion, String url) {
        this.fecha = fecha;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.url = url;
    }

    public String getFecha() {
        return fecha;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getUrl() {
        return url;
    }
}
