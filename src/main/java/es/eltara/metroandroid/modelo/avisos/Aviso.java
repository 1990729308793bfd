/*
 * Holds one notice about the network: its type, station or location, car number, affected element,
 * symptom, description, state, attachment and send time. As a Parcelable it can travel between
 * Android components. Its identity for equals, hashCode and AvisoIdComparator is idInterno alone.
 * Enum fields cross the parcel as ordinals, with -1 for null, while TipoAviso and EstadoAviso also
 * carry numeric codes that getTipoAviso and getEstado look up.
 */
package es.eltara.metroandroid.modelo.avisos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;
import es.eltara.metroandroid.servicios.AvisoManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clase que define un objeto Aviso.
 */
public class Aviso implements Parcelable{

    /**
     * Tipo de aviso
     */
    public enum TipoAviso {
        /**
         * Codes start at 1, so they differ from the ordinals that writeToParcel stores: TRENES has
         * code 2 but ordinal 1.
         */
        ESTACIONES(1),
        TRENES(2),
        MOBILIARIO(3);

        public int codigoTipoAviso;

        /**
         * Constructor del tipo aviso
         */
        TipoAviso(int codigoTipoAviso) {
            this.codigoTipoAviso = codigoTipoAviso;
        }

        /**
         * Método estático utilizado para obtener un tipoAviso a partir de un código
         */
        public static TipoAviso getTipoAviso(int codigoTipoAviso) {
            // Scans the constants in order. A code with no match, such as 0 or 4, returns null
            // instead of throwing, so callers must check for null.
            TipoAviso retorno = null;
            for (TipoAviso tipoAviso : values()) {
                if (tipoAviso.codigoTipoAviso == codigoTipoAviso) {
                    retorno = tipoAviso;
                    break;
                }
            }
            return retorno;
        }
    }

    /**
     * Enum de estados de avisos
     */
    public enum EstadoAviso {
        /**
         * Codes 0 to 4 follow the declaration order, so each code equals its ordinal. Adding or
         * reordering a constant would break that and change how parceled states are read back.
         */
        NO_REGISTRADO(R.string.no_registrado, 0),
        REGISTRADO(R.string.registrado, 1),
        RESUELTO(R.string.resuelto, 2),
        NO_PROCEDE(R.string.no_procede, 3),
        PENDIENTE(R.string.pendiente, 4);

        public int idTextoEstado;
        public int codigoEstado;

        EstadoAviso(int idTexto, int codigoEstado) {
            this.idTextoEstado = idTexto;
            this.codigoEstado = codigoEstado;
        }
        public static EstadoAviso getEstado(int codigoEstado) {
            // Any code outside 0 to 4, for example 5, yields null.
            EstadoAviso retorno = null;
            for (EstadoAviso estadoAviso : EstadoAviso.values()) {
                if (estadoAviso.codigoEstado == codigoEstado) {
                    retorno = estadoAviso;
                    break;
                }
            }
            return retorno;
        }
    }

    /**
     * Starts a notice with idInterno and id at 0 and state PENDIENTE; every other field stays
     * null. Because equality uses idInterno, two such notices are equal until setIdInterno gives
     * them different values.
     */
    public Aviso(TipoAviso tipoAviso) {
        this.tipoAviso = tipoAviso;
        this.idInterno = 0;
        this.id = 0;
        this.estado = EstadoAviso.PENDIENTE;
    }

    /**
     * Sets every field except estacion, ubicacion, numCoche and codigoCEISE, which stay null until
     * their setters run.
     */
    public Aviso(TipoAviso tipoAviso,long idInterno, long id, AvisoManager.ElementType elementoAfectado, AvisoManager.IncidentType sintoma,
                 String descripcion, EstadoAviso estado, Adjunto adjunto, String fechaEnvio) {
        this.tipoAviso = tipoAviso;
        this.idInterno = idInterno;
        this.id = id;
        this.elementoAfectado = elementoAfectado;
        this.sintoma = sintoma;
        this.descripcion = descripcion;
        this.estado = estado;
        this.adjunto = adjunto;
        this.fechaEnvio = fechaEnvio;
    }

    /**
     * Each enum comes back as values()[ordinal], with -1 meaning null. Reordering enum constants
     * between writing and reading therefore yields the wrong constant or an
     * ArrayIndexOutOfBoundsException.
     */
    protected Aviso(Parcel in) {
        this.idInterno = in.readLong();
        this.id = in.readLong();
        int tmpTipoAviso = in.readInt();
        this.tipoAviso = tmpTipoAviso == -1 ? null : TipoAviso.values()[tmpTipoAviso];
        // Nested parcelables are read with their own class loader, which they need to find their
        // CREATOR. A null written by writeParcelable comes back as null.
        this.estacion = in.readParcelable(Estacion.class.getClassLoader());
        this.ubicacion = in.readParcelable(Ubicacion.class.getClassLoader());
        int tmpElementoAfectado = in.readInt();
        this.elementoAfectado = tmpElementoAfectado == -1 ? null : AvisoManager.ElementType.values()[tmpElementoAfectado];
        int tmpSintoma = in.readInt();
        this.sintoma = tmpSintoma == -1 ? null : AvisoManager.IncidentType.values()[tmpSintoma];
        this.descripcion = in.readString();
        int tmpEstado = in.readInt();
        this.estado = tmpEstado == -1 ? null : EstadoAviso.values()[tmpEstado];
        this.adjunto = in.readParcelable(Adjunto.class.getClassLoader());
        this.fechaEnvio = in.readString();
        // Mismo orden en el que writeToParcel escribe los campos
        this.numCoche = in.readString();
        this.codigoCEISE = in.readString();
    }

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild a notice from
     * a parcel, for example from an Intent or a Bundle, and newArray for arrays.
     */
    public static final Creator<Aviso> CREATOR = new Creator<Aviso>() {
        @Override
        public Aviso createFromParcel(Parcel in) {
            return new Aviso(in);
        }

        @Override
        public Aviso[] newArray(int size) {
            return new Aviso[size];
        }
    };

    public Adjunto getAdjunto() {
        return adjunto;
    }

    public void setAdjunto(Adjunto adjunto) {
        this.adjunto = adjunto;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public AvisoManager.ElementType getElementoAfectado() {
        return elementoAfectado;
    }


    public Estacion getEstacion() {
        return estacion;
    }

    public void setEstacion(Estacion estacion) {
        this.estacion = estacion;
    }

    public EstadoAviso getEstado() {
        return estado;
    }

    public String getFechaEnvio() {
        return fechaEnvio;
    }

    /**
     * Reads fechaEnvio as a two-digit day, month and year, an underscore, then a 24-hour hour and
     * minute, in the default time zone. It returns null when the text is null, empty or fails to
     * parse, and it logs the exception instead of throwing.
     */
    public Date getFechaComoDate() {
        if(!TextUtils.isEmpty(fechaEnvio)) {
            DateFormat dateFormat = new SimpleDateFormat("ddMMyy_HH:mm");
            try {
                return dateFormat.parse(fechaEnvio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Date getFechaComoDateMock() {
        DateFormat dateFormat = new SimpleDateFormat("ddMMyy_HH:mm");
        Date fechaDate = null;
        try {
            fechaDate = dateFormat.parse("28062019_10:20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fechaDate;
    }

    public long getId() {
        return id;
    }

    public long getIdInterno() {
        return idInterno;
    }

    public String getNumCoche() {
        return numCoche;
    }

    public void setNumCoche(String numCoche) {
        this.numCoche = numCoche;
    }

    public AvisoManager.IncidentType getSintoma() {
        return sintoma;
    }

    public TipoAviso getTipoAviso() {
        return tipoAviso;
    }

    public Ubicacion getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(Ubicacion ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getCodigoCEISE() {
        return codigoCEISE;
    }

    /**
     * Notices whose idInterno match are equal whatever their other fields hold. The instanceof
     * check lets a subclass instance equal a plain Aviso.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Aviso)) return false;
        Aviso aviso = (Aviso) obj;
        return getIdInterno() == aviso.getIdInterno();
    }

    /**
     * Changing idInterno after a notice is stored in a HashSet, or used as a HashMap key, leaves
     * it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        // Only idInterno, as in equals.
        return Long.hashCode(getIdInterno());
    }

    public void setCodigoCEISE(String codigoCEISE) {
        this.codigoCEISE = codigoCEISE;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setElementoAfectado(AvisoManager.ElementType elementoAfectado) {
        this.elementoAfectado = elementoAfectado;
    }

    public void setEstado(EstadoAviso estado) {
        this.estado = estado;
    }

    public void setFechaEnvio(String fechaEnvio) {
        this.fechaEnvio = fechaEnvio;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdInterno(long idInterno) {
        this.idInterno = idInterno;
    }

    public void setSintoma(AvisoManager.IncidentType simptom) {
        this.sintoma = simptom;
    }

    public void setTipoAviso(TipoAviso tipoAviso) {
        this.tipoAviso = tipoAviso;
    }

    @Override
    public String toString() {
        return "Aviso{" +
                "idInterno=" + idInterno +
                ", id=" + id +
                ", tipo=" + tipoAviso +
                ", estacion=" + estacion +
                ", ubicacion=" + ubicacion +
                ", numCoche=" + numCoche +
                ", elementoAfectado='" + elementoAfectado + '\'' +
                ", sintoma=" + sintoma +
                ", descripcion='" + descripcion + '\'' +
                ", estado=" + estado +
                ", adjunto=" + adjunto +
                ", codigoCEISE=" + codigoCEISE +
                ", fechaEnvio='" + fechaEnvio + '\'' +
                '}';
    }

    /**
     * Id del aviso
     */
    long id;
    /**
     * Identifier that drives equality, hashing and the descending order of AvisoIdComparator; it
     * is separate from id.
     */
    long idInterno;
    TipoAviso tipoAviso;
    Estacion estacion;
    Ubicacion ubicacion;
    String numCoche;
    /**
     * Elemento afectado
     */
    AvisoManager.ElementType elementoAfectado;
    /**
     * Síntoma del elemento afectado
     */
    AvisoManager.IncidentType sintoma;
    /**
     * Descripción del aviso
     */
    String descripcion;
    /**
     * Estado del aviso
     */
    EstadoAviso estado;
    /**
     * Adjunto del aviso
     */
    Adjunto adjunto;
    /**
     * Código CEISE
     */
    String codigoCEISE;
    /**
     * fecha de envío del aviso (ddMMyy_HH:mm)
     */
    String fechaEnvio;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the parcel layout and must match the Parcel constructor field for
     * field. A new field has to be added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.idInterno);
        dest.writeLong(this.id);
        // Stores the ordinal, not codigoTipoAviso, and writes -1 for null so that the reader can
        // restore null.
        dest.writeInt(this.tipoAviso == null ? -1 : this.tipoAviso.ordinal());
        dest.writeParcelable(this.estacion, flags);
        dest.writeParcelable(this.ubicacion, flags);
        dest.writeInt(this.elementoAfectado == null ? -1 : this.elementoAfectado.ordinal());
        dest.writeInt(this.sintoma == null ? -1 : this.sintoma.ordinal());
        dest.writeString(this.descripcion);
        dest.writeInt(this.estado == null ? -1 : this.estado.ordinal());
        dest.writeParcelable(this.adjunto, flags);
        dest.writeString(this.fechaEnvio);
        dest.writeString(this.numCoche);
        dest.writeString(this.codigoCEISE);
    }
}
