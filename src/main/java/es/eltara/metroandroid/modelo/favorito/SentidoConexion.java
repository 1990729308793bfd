/*
 * Pairs a direction string with a line id and a track number, and can be sent through a Parcel.
 * The two-argument constructor sets the track to 0. writeToParcel and the Parcel constructor
 * handle the fields in the same order: direction, line, track.
 */
package es.eltara.metroandroid.modelo.favorito;

import android.os.Parcel;
import android.os.Parcelable;

public class SentidoConexion implements Parcelable {

	private String sentido;
	private String idLinea;
	private int via;

	public SentidoConexion(String sentido, String idLinea) {
		super();
		this.sentido = sentido;
		this.idLinea = idLinea;
		this.via = 0;
	}

	public SentidoConexion(String sentido, String idLinea, int via) {
		super();
		this.sentido = sentido;
		this.idLinea = idLinea;
		this.via = via;
	}

	/**
	 * Reads must stay in writeToParcel's order, or the two strings swap places.
	 */
	public SentidoConexion(final Parcel in) {
		sentido = in.readString();
		idLinea = in.readString();
		via = in.readInt();
	}

	public String getIdLinea() {
		return idLinea;
	}

	public String getSentido() {
		return sentido;
	}

	public int getVia() {
		return via;
	}

	@Override
	public int hashCode() {
		// Calls hashCode on idLinea and sentido directly, so both must be non-null. The result is
		// the two string hashes plus 240 plus via, e.g. via 2 gives the string hashes plus 242.
		return idLinea.hashCode() + 160 + sentido.hashCode() + 80 + via;
	}

	public void setIdLinea(String idLinea) {
		this.idLinea = idLinea;
	}

	public void setSentido(String sentido) {
		this.sentido = sentido;
	}

	public void setVia(int via) {
		this.via = via;
	}

	public static final Parcelable.Creator<SentidoConexion> CREATOR = new Parcelable.Creator<SentidoConexion>(){
		@Override
		public SentidoConexion createFromParcel(Parcel source) {
			return new SentidoConexion(source);
		}

		@Override
		public SentidoConexion[] newArray(int size) {
			return new SentidoConexion[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sentido);
		dest.writeString(idLinea);
		dest.writeInt(via);
	}

}
