/*
 * Holds the general data of one travel ticket as five strings: ticket code and name, profile code
 * and name, and the zones where it is valid. Besides getters and setters it offers a readable
 * toString and a clone that copies every field into a fresh object.
 */
package es.eltara.metroandroid.modelo.ttp;

public class DatosGeneralesTitulo {

    protected String codigoTitulo;
    protected String codigoPerfil;
    protected String nombre;
    protected String perfil;
    protected String zonasValidez;

    public String getCodigoPerfil() {
        return codigoPerfil;
    }

    public String getCodigoTitulo() {
        return codigoTitulo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPerfil() {
        return perfil;
    }

    public String getZonasValidez() {
        return zonasValidez;
    }

    public void setCodigoPerfil(String codigoPerfil) {
        this.codigoPerfil = codigoPerfil;
    }

    public void setCodigoTitulo(String codigoTitulo) {
        this.codigoTitulo = codigoTitulo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPerfil(String perfil) {
        this.perfil = perfil;
    }

    public void setZonasValidez(String zonasValidez) {
        this.zonasValidez = zonasValidez;
    }

    @Override
    public String toString() {
        return "DatosGeneralesTitulo{" +
                "nombre='" + nombre + '\'' +
                ", perfil='" + perfil + '\'' +
                ", codigoTitulo='" + codigoTitulo + '\'' +
                ", codigoPerfil='" + codigoPerfil + '\'' +
                ", zonasValidez='" + zonasValidez + '\'' +
                '}';
    }

    /**
     * Builds a new instance through the setters rather than Object.clone, so the class need not
     * implement Cloneable and no CloneNotSupportedException can arise; since every field is an
     * immutable String, the copy can be changed without touching the original.
     */
    @Override
    public DatosGeneralesTitulo clone(){
        DatosGeneralesTitulo datos = new DatosGeneralesTitulo();

        datos.setNombre(this.nombre);
        datos.setPerfil ( this.perfil);
        datos.setCodigoTitulo( this.codigoTitulo);
        datos.setCodigoPerfil( this.codigoPerfil);
        datos.setZonasValidez ( this.zonasValidez);
        return datos;
    }
}
