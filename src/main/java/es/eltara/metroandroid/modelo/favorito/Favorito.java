/*
 * Describes a saved station entry as four persisted strings (station name, direction, station id
 * and line id) plus state kept only in memory: an InfoTeleindicador, a line status icon, a line
 * alert flag and a loading flag. Instances come from an Estacion, from the four strings, or back
 * from a Parcel. writeToParcel and the Parcel constructor carry only the four persisted strings,
 * in the same order. Setters return the instance, so several can be chained after construction.
 */
package es.eltara.metroandroid.modelo.favorito;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import anotacion.CampoPersistido;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTeleindicador;

public class Favorito implements Parcelable {
	@CampoPersistido
	private String estacion;

	@CampoPersistido
	private String sentido;

	@CampoPersistido
	private String estacion_id;

	@CampoPersistido
	private String linea_id;

	/**
	 * These four fields are not written to the Parcel, so after a round trip teleindicador is
	 * null, estado_linea_icon is 0 and both flags are false.
	 */
	private InfoTeleindicador teleindicador;
	private int estado_linea_icon;
	private boolean alerta_linea;
	private boolean loading;

	/**
	 * Only this constructor and the Estacion ones start with loading true; the string and Parcel
	 * constructors leave it false.
	 */
	public Favorito() {
		loading = true;
	}

	/**
	 * Delegates with null linea_id and sentido and alerta_linea false, so the result names a
	 * station only.
	 */
	public Favorito(final Estacion estacion) {
		this(estacion, null, null, false);
	}

	public Favorito(final Estacion estacion, final String linea_id, final String sentido,
					final boolean alerta_linea) {
		super();
		this.estacion = estacion.getDescripcion();
		this.sentido = sentido;
		// Concatenating with "" turns whatever getId returns into its string form, e.g. an id of
		// 12 becomes "12".
		this.estacion_id = "" + estacion.getId();
		this.linea_id = linea_id;
		this.alerta_linea = alerta_linea;
		loading = true;
	}

	public Favorito(final String estacion, final String sentido, final String estacion_id, final String linea_id) {
		super();
		this.estacion = estacion;
		this.sentido = sentido;
		this.estacion_id = estacion_id;
		this.linea_id = linea_id;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one order without the other shifts
	 * the values between fields.
	 */
	public Favorito(final Parcel in) {
		estacion = in.readString();
		sentido = in.readString();
		estacion_id = in.readString();
		linea_id = in.readString();
	}

	public String getEstacion() {
		return estacion;
	}

	public String getEstacion_id() {
		return estacion_id;
	}

	public int getEstado_linea_icon() {
		return estado_linea_icon;
	}

	public String getLinea_id() {
		return linea_id;
	}

	public String getSentido() {
		return sentido;
	}

	public InfoTeleindicador getTeleindicador() {
		return teleindicador;
	}

	@Override
	public int hashCode() {
		// Null fields contribute 0. Favorito(Estacion) sets linea_id and sentido to null,
		// and such an instance can still be hashed.
		return Objects.hashCode(estacion_id) + 400 + Objects.hashCode(linea_id) + 200 + Objects.hashCode(sentido);
	}

	public boolean isAlerta_linea() {
		return alerta_linea;
	}

	public boolean isLoading() {
		return loading;
	}

	public Favorito setAlerta_linea(final boolean alerta_linea) {
		this.alerta_linea = alerta_linea;
		return this;
	}

	public Favorito setEstacion(final String estacion) {
		this.estacion = estacion;
		return this;
	}

	public Favorito setEstacion_id(final String estacion_id) {
		this.estacion_id = estacion_id;
		return this;
	}

	public Favorito setEstado_linea_icon(final int estado_linea_icon) {
		this.estado_linea_icon = estado_linea_icon;
		return this;
	}

	public Favorito setLinea_id(final String linea_id) {
		this.linea_id = linea_id;
		return this;
	}

	public Favorito setLoading(final boolean loading) {
		this.loading = loading;
		return this;
	}

	public Favorito setSentido(final String sentido) {
		this.sentido = sentido;
		return this;
	}

	public Favorito setTeleindicador(final InfoTeleindicador teleindicador) {
		this.teleindicador = teleindicador;
		return this;
	}

	@Override
	public String toString() {
		return "Favorito{" +
				"estacion='" + estacion + '\'' +
				", sentido='" + sentido + '\'' +
				", estacion_id='" + estacion_id + '\'' +
				", linea_id='" + linea_id + '\'' +
				", teleindicador=" + teleindicador +
				", estado_linea_icon=" + estado_linea_icon +
				", alerta_linea=" + alerta_linea +
				", loading=" + loading +
				'}';
	}

	/**
	 * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
	 * nulls.
	 */
	public static final Parcelable.Creator<Favorito> CREATOR = new Parcelable.Creator<Favorito>(){
		@Override
		public Favorito createFromParcel(Parcel source) {
			return new Favorito(source);
		}

		@Override
		public Favorito[] newArray(int size) {
			return new Favorito[size];
		}
	};
	@Override
	public int describeContents() {
		// Returns 0 because only strings are written, with no file descriptors among them.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(estacion);
		dest.writeString(sentido);
		dest.writeString(estacion_id);
		dest.writeString(linea_id);
	}



}
