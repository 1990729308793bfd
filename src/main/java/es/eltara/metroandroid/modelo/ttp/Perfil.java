/*
 * Holds a profile as a name plus the start and end of its validity, all kept as strings. Equality
 * and hashing use all three fields, so two instances with the same name but different dates are
 * distinct, for example in a HashSet.
 */
package es.eltara.metroandroid.modelo.ttp;

import java.util.Objects;

public class Perfil {

    protected  String  nombre;
    protected  String  fechaIniValidez;
    protected  String  fechaFinValidez;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The instanceof check lets a subclass instance equal a Perfil when the three fields
        // match.
        if (!(obj instanceof Perfil)) return false;
        Perfil perfil = (Perfil) obj;
        // Objects.equals treats two nulls as equal, so unset fields compare without a
        // NullPointerException.
        return Objects.equals(nombre, perfil.nombre) &&
                Objects.equals(fechaIniValidez, perfil.fechaIniValidez) &&
                Objects.equals(fechaFinValidez, perfil.fechaFinValidez);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects always get the same
        // hash.
        return Objects.hash(nombre, fechaIniValidez, fechaFinValidez);
    }

    public String getFechaFinValidez() {
        return fechaFinValidez;
    }

    public String getFechaIniValidez() {
        return fechaIniValidez;
    }

    public String getNombre() {
        return nombre;
    }

    public void setFechaFinValidez(String fechaFinValidez) {
        this.fechaFinValidez = fechaFinValidez;
    }

    public void setFechaIniValidez(String fechaIniValidez) {
        this.fechaIniValidez = fechaIniValidez;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public String toString() {
        return "Perfil{" +
                "nombre='" + nombre + '\'' +
                ", fechaIniValidez='" + fechaIniValidez + '\'' +
                ", fechaFinValidez='" + fechaFinValidez + '\'' +
                '}';
    }
}
