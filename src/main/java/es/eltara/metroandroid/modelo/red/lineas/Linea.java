/*
 * Describes one metro line: its identifiers, names, origin and destination, platform phone fields,
 * an RGB colour split into three doubles, a circular flag and a table from integer keys to
 * strings. Identity rests on id alone: compareTo, equals and hashCode all read only id, so two
 * lines with the same id but different data count as the same line. The two obtenerOrigenYDestino
 * methods build display text from origin and destination, one joined with an HTML line break and
 * one with a " - " separator.
 */
package es.eltara.metroandroid.modelo.red.lineas;

import java.io.Serializable;
import java.util.HashMap;

public class Linea implements Comparable, Serializable {
    /**
     * Kept fixed so that serialized lines stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
    private static final String SEPARADOR_ORIGEN_DESTINO = " - ";
    private String abreviatura;
    private boolean circular;
    private double colorB;
    private double colorG;
    private double colorR;
    private String destino;
    private String id;
    private String idOcupacion;
    private String idTel;
    private String nombre;
    private String origen;

    private String telAnden1;
    private String telAnden2;

    private HashMap<Integer, String> tablaVias;

    public Linea() {
    }

    @Override
    public int compareTo(Object lineaObj) {
        // Orders lines by id, ignoring case, so "l10" sorts before "L2" because text order
        // compares '1' with '2'. A null argument gives 0. Case is ignored here but not in equals,
        // so "l1" and "L1" compare as 0 yet are not equal.
        if (lineaObj != null) {
            Linea linea = (Linea) lineaObj;
            return id.compareToIgnoreCase(linea.getId());
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two lines are equal only when their ids match exactly, case included; all other fields
        // may differ.
        if (obj == null) {
            return false;
        }

        if (obj instanceof Linea) {
            Linea linea = (Linea) obj;
            return this.id.equals(linea.getId());
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only id, and returns 0 for a null id.
        return id == null ? 0 : id.hashCode();
    }

    public String getAbreviatura() {
        return abreviatura;
    }

    public double getColorB() {
        return colorB;
    }

    public double getColorG() {
        return colorG;
    }

    public double getColorR() {
        return colorR;
    }

    public String getDestino() {
        return destino;
    }

    public String getId() {
        return id;
    }

    public String getIdOcupacion() {
        return idOcupacion;
    }

    public String getIdTel() {
        return idTel;
    }

    public String getNombre() {
        return nombre;
    }

    public String getOrigen() {
        return origen;
    }

    public HashMap<Integer, String> getTablaVias() {
        return tablaVias;
    }

    public String getTelAnden1() {
        return telAnden1;
    }

    public String getTelAnden2() {
        return telAnden2;
    }

    public boolean isCircular() {
        return circular;
    }

    /**
     * Funcion que devuelve [Origen]-br-[Destino]
     *
     * @return [Origen]<br /> [Destino]
     */
    public String obtenerOrigenYDestinoConSaltoLinea() {
        // Starts from origen as it is: origen "A" with destino "B" gives "A<br/>B", a null or
        // empty destino leaves just "A", and a null origen with destino "B" gives "null<br/>B".
        String cadenaOrigenDestino = origen;
        if ((destino != null) && (destino.length() > 0)) {
            cadenaOrigenDestino += "<br/>" + destino;
        }
        return cadenaOrigenDestino;
    }

    /**
     * Funcion que devuelve [Origen] + SEPARADOR_ORIGEN_DESTINO + [Destino]
     *
     * No se muestra el separador si no hay destino
     * @return [Origen] + SEPARADOR_ORIGEN_DESTINO + [Destino]
     */
    public String obtenerOrigenYDestinoSinSaltoLinea() {
        // Follows the same rule with the separator, so "A" and "B" give "A - B", while an empty
        // destino gives "A" alone.
        String cadenaOrigenDestino = origen;
        if ((destino != null) && (destino.length() > 0)) {
            cadenaOrigenDestino += SEPARADOR_ORIGEN_DESTINO + destino;
        }
        return cadenaOrigenDestino;
    }

    public void setAbreviatura(String abreviatura) {
        this.abreviatura = abreviatura;
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    public void setColorB(double colorB) {
        this.colorB = colorB;
    }

    public void setColorG(double colorG) {
        this.colorG = colorG;
    }

    public void setColorR(double colorR) {
        this.colorR = colorR;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdOcupacion(String idOcupacion) {
        this.idOcupacion = idOcupacion;
    }

    public void setIdTel(String idTel) {
        this.idTel = idTel;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public void setTablaVias(HashMap<Integer, String> tablaVias) {
        this.tablaVias = tablaVias;
    }

    public void setTelAnden1(String telAnden1) {
        this.telAnden1 = telAnden1;
    }

    public void setTelAnden2(String telAnden2) {
        this.telAnden2 = telAnden2;
    }

    @Override
    public String toString() {
        // Prints every field except the serial id; tablaVias prints through the map's own
        // toString.
        return "Linea{" +
                "id='" + id + '\'' +
                ", idTel='" + idTel + '\'' +
                ", idOcupacion='" + idOcupacion + '\'' +
                ", abreviatura='" + abreviatura + '\'' +
                ", nombre='" + nombre + '\'' +
                ", origen='" + origen + '\'' +
                ", telAnden1='" + telAnden1 + '\'' +
                ", telAnden2='" + telAnden2 + '\'' +
                ", destino='" + destino + '\'' +
                ", colorR=" + colorR +
                ", colorG=" + colorG +
                ", colorB=" + colorB +
                ", circular=" + circular +
                ", tablaVias=" + tablaVias +
                '}';
    }

    public Linea(String id, String idTel, String idOcupacion, String abreviatura, String nombre,
                 String origen, String destino, String telAnden1, String telAnden2, double colorR,
                 double colorG, double colorB, boolean circular, HashMap<Integer, String> tablaVias) {
        // Sets every field at once. tablaVias is kept by reference, so later changes to the passed
        // map show through getTablaVias.
        this.id = id;
        this.idTel = idTel;
        this.idOcupacion = idOcupacion;
        this.abreviatura = abreviatura;
        this.nombre = nombre;
        this.origen = origen;
        this.destino = destino;
        this.telAnden1 = telAnden1;
        this.telAnden2 = telAnden2;
        this.colorR = colorR;
        this.colorG = colorG;
        this.colorB = colorB;
        this.circular = circular;
        this.tablaVias = tablaVias;
    }
}
