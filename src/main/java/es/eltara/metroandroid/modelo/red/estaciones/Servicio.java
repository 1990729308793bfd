/*
 * Holds a service's key and priority and carries them through an Android Parcel or Java
 * serialization, with both formats writing the key first and then the priority. Equality, hashing
 * and ordering look only at the priority.
 */
package es.eltara.metroandroid.modelo.red.estaciones;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Información sobre un servicio de metro.
 *
 */
public class Servicio implements Comparable<Servicio>, Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	/* ********** PROPIEDADES ***************/
	
    public Servicio() {
	}

    /**
     * Clave del servicio
     */
    protected String clave;
    /**
     * The only field read by equals, hashCode and compareTo; the key plays no part in them.
     */
    protected int prioridad;


    /* ********** MÉTODOS ********/
    
    private void readFromParcel(Parcel in) {
        clave = in.readString();
        prioridad = in.readInt();
    }
    
	/**
	 * Reads the fields in the order writeObject writes them, the key first and then the priority.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		clave = (String)in.readObject();
		prioridad = in.readInt();
	}
	
    private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(clave);
		out.writeInt(prioridad);
	}
	
    @Override
	public boolean equals(Object object){
    	if (!(object instanceof Servicio))
    		return false;
    	Servicio serv = (Servicio)object;
		// Two services with different keys but the same priority are equal, so ("a", 2) equals
		// ("b", 2).
		return serv.prioridad == prioridad;
    }

    @Override
    public int hashCode() {
        return prioridad;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClave() {
        return clave;
    }

    public int getPrioridad() {
        return prioridad;
    }


    public void setClave(String clave) {
        this.clave = clave;
    }

    public void setPrioridad(int prioridad) {
        this.prioridad = prioridad;
    }

    @Override
    public String toString() {
        return "clave: " + clave + " - prioridad: " + prioridad;
    }

    /**
     * The Servicio(Parcel) constructor reads these values back in this order, the string first and
     * then the int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clave);
        dest.writeInt(this.prioridad);        
    }

    public static final Parcelable.Creator<Servicio> CREATOR = new Parcelable.Creator<Servicio>() {
        @Override
        public Servicio createFromParcel(Parcel source) {
            return new Servicio(source);
        }

        @Override
        public Servicio[] newArray(int size) {
            return new Servicio[size];
        }
    };

    protected Servicio(Parcel in) {
        this.clave = in.readString();
        this.prioridad = in.readInt();        
    }

	@Override
	public int compareTo(Servicio another) {
            int ret = 0;
            
            // The result is the priority difference, so priority 3 against 5 gives -2 and sorts
            // first. A null argument gives 0.
            if (another != null)
                ret = this.prioridad - another.prioridad;
            
            return ret;
	}
}
