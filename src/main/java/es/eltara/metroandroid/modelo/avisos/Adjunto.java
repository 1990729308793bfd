/*
 * Describes an attachment by an Android Uri, a web path string and a content string, and makes it
 * Parcelable so that Aviso can carry it inside its own parcel. clone, equals and hashCode all work
 * over the same three fields.
 */
package es.eltara.metroandroid.modelo.avisos;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class Adjunto implements Parcelable{

    protected Uri uri;
    protected String contenido;
    protected String rutaWeb;

    public Adjunto(){

    }

    /**
     * Builds a new instance through the setters instead of super.clone, so the class needs no
     * Cloneable. The Uri and the strings are shared rather than copied, which does no harm because
     * both types are immutable.
     */
    @Override
    public Object clone(){
        Adjunto clone = new Adjunto();
        clone.setContenido(this.contenido);
        clone.setUri(this.uri);
        clone.setRutaWeb(this.rutaWeb);
        return clone;
    }

    /**
     * The getClass check means a subclass instance never equals a plain Adjunto. TextUtils.equals
     * and Objects.equals treat two nulls as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Adjunto adjunto = (Adjunto) obj;
        return TextUtils.equals(getContenido(), adjunto.getContenido()) &&
                Objects.equals(uri, adjunto.uri) &&
                TextUtils.equals(this.rutaWeb, adjunto.rutaWeb);
    }

    public String getContenido() {
        return contenido;
    }

    public String getRutaWeb() {
        return rutaWeb;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Combines the same three fields that equals compares, using 0 for null, so equal attachments
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((contenido == null) ? 0 : contenido.hashCode());
        result = prime * result + ((uri == null) ? 0 : uri.hashCode());
        result = prime * result + ((rutaWeb == null) ? 0 : rutaWeb.hashCode());
        return result;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public void setRutaWeb(String rutaWeb) {
        this.rutaWeb = rutaWeb;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "Ruta:" + uri + " - RutaWeb:" + rutaWeb+ " - Contenido:" + contenido;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The Uri is written as its string form, with null kept as null, and the Parcel constructor
     * rebuilds it with Uri.parse. The order contenido, uri, rutaWeb must match that constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contenido);
        dest.writeString(uri == null ? null : uri.toString());
        dest.writeString(this.rutaWeb);
    }

    protected Adjunto(Parcel in) {
        this.contenido = in.readString();
        String ur = in.readString();
        this.uri = ur == null ? null : Uri.parse(ur);
        this.rutaWeb = in.readString();
    }

    public static final Creator<Adjunto> CREATOR = new Creator<Adjunto>() {
        @Override
        public Adjunto createFromParcel(Parcel source) {
            return new Adjunto(source);
        }

        @Override
        public Adjunto[] newArray(int size) {
            return new Adjunto[size];
        }
    };
}
