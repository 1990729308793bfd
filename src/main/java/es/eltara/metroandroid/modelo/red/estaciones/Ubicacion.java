/*
 * A place inside a station, such as a platform, corridor, lift or entrance, with its codes,
 * description and line, passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order: idEstacion, the type ordinal,
 * then codigoUbicacion, codigoEquipo, descripcion and linea. TipoUbicacion gives each kind of
 * place a text resource and a numeric code.
 */
package es.eltara.metroandroid.modelo.red.estaciones;

import android.os.Parcel;
import android.os.Parcelable;

import es.eltara.metroandroid.R;

public class Ubicacion implements Parcelable {
    private int idEstacion;
    private Ubicacion.TipoUbicacion tipoUbicacion;
    private String codigoUbicacion;
    private String codigoEquipo;
    private String descripcion;
    private String linea;
    /**
     * Returns 0 because none of the parceled fields are file descriptors or other special objects.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idEstacion);
        // The type is written as its enum ordinal, with -1 standing for null. The ordinal follows
        // declaration order, not codigoTipoUbicacion, so reordering the constants changes how
        // parceled data is read back.
        dest.writeInt(this.tipoUbicacion == null ? -1 : this.tipoUbicacion.ordinal());
        dest.writeString(this.codigoUbicacion);
        dest.writeString(this.codigoEquipo);
        dest.writeString(this.descripcion);
        dest.writeString(this.linea);
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<Ubicacion> CREATOR = new Parcelable.Creator<Ubicacion>() {
        public Ubicacion createFromParcel(Parcel source) {
            return new Ubicacion(source);
        }

        public Ubicacion[] newArray(int size) {
            return new Ubicacion[size];
        }
    };

    /**
     * Ordinals and codes differ. For example, ANDEN has ordinal 1 but code 4. Use getTipoUbicacion
     * for codes and values() only for ordinals.
     */
    public enum TipoUbicacion {
        ESTACION(R.string.ubicacion_estacion, 1),
        ANDEN(R.string.ubicacion_anden, 4),
        PASILLO(R.string.ubicacion_pasillo, 3),
        VESTIBULO(R.string.ubicacion_vestibulo, 2),
        ACCESO(R.string.ubicacion_acceso, 5),
        ESCALERA(R.string.ubicacion_escalera, 7),
        ASCENSOR(R.string.ubicacion_ascensor, 6);
        public int idTextoTipoUbicacion;
        public int codigoTipoUbicacion;

        TipoUbicacion(int d, int codigo) {
            this.idTextoTipoUbicacion = d;
            this.codigoTipoUbicacion = codigo;
        }

        /**
         * Linear search over the constants; an unknown code such as 8 yields null.
         */
        public static TipoUbicacion getTipoUbicacion(int c) {
            Ubicacion.TipoUbicacion tipoUbicacion = null;
            for (Ubicacion.TipoUbicacion tipo : TipoUbicacion.values()) {
                if (tipo.codigoTipoUbicacion == c) {
                    tipoUbicacion = tipo;
                    break;
                }
            }
            return tipoUbicacion;
        }
    }

    public Ubicacion() {
        super();
    }

    public Ubicacion(int en, Ubicacion.TipoUbicacion tu, String cu, String ce, String d, String l) {
        super();
        this.idEstacion = en;
        this.tipoUbicacion = tu;
        this.codigoUbicacion = cu;
        this.codigoEquipo = ce;
        this.descripcion = d;
        this.linea = l;
    }

    /**
     * Builds a location from its two codes only: idEstacion stays 0 and the type, description and
     * line stay null.
     */
    public Ubicacion(String cu, String ce) {
        super();
        this.codigoUbicacion = cu;
        this.codigoEquipo = ce;
    }

    protected Ubicacion(Parcel in) {
        this.idEstacion = in.readInt();
        int tmpTipoUbicacion = in.readInt();
        // Indexes values() by the stored ordinal, so -1 restores null, mirroring writeToParcel.
        this.tipoUbicacion = tmpTipoUbicacion == -1 ? null : Ubicacion.TipoUbicacion.values()[tmpTipoUbicacion];
        this.codigoUbicacion = in.readString();
        this.codigoEquipo = in.readString();
        this.descripcion = in.readString();
        this.linea = in.readString();
    }

    public String getCodigoEquipo() {
        return this.codigoEquipo;
    }

    public String getCodigoUbicacion() {
        return this.codigoUbicacion;
    }

    public String getDescripcion() {
        return this.descripcion;
    }

    public int getIdEstacion() {
        return this.idEstacion;
    }

    public String getLinea() {
        return this.linea;
    }

    public Ubicacion.TipoUbicacion getTipoUbicacion() {
        return this.tipoUbicacion;
    }

    public void setCodigoEquipo(String ce) {
        this.codigoEquipo = ce;
    }

    public void setCodigoUbicacion(String cu) {
        this.codigoUbicacion = cu;
    }

    public void setDescripcion(String d) {
        this.descripcion = d;
    }

    public void setIdEstacion(int in) {
        this.idEstacion = in;
    }

    public void setLinea(String l) {
        this.linea = l;
    }

    public void setTipoUbicacion(Ubicacion.TipoUbicacion tu) {
        this.tipoUbicacion = tu;
    }

    @Override
    public String toString() {
        return "Ubicacion{" +
                "idEstacion=" + idEstacion +
                ", tipoUbicacion=" + tipoUbicacion +
                ", codigoUbicacion='" + codigoUbicacion + '\'' +
                ", codigoEquipo='" + codigoEquipo + '\'' +
                ", descripcion='" + descripcion + '\'' +
                ", linea='" + linea + '\'' +
                '}';
    }
}
