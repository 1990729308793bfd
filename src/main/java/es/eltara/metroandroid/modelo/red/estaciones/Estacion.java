package es.eltara.metroandroid.modelo.red.estaciones;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.NetworkInfo2.NetworkKind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Datos relacionados con una estación de Metro.
 * 
 *
 */

public class Estacion extends Estacion2 implements Comparable<Estacion>, Serializable, Parcelable {
    
    /**
     * Changing this value makes previously serialized stations unreadable.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Used by both public constructors. The parcel constructor can instead restore a null zone.
     */
    public final static Zona ZONA_POR_DEFECTO = Zona.A;

    /**
     * writeToParcel flag for a station written inside another's transfer list.
     */
    private final static int ESCRITURA_TRANSBORDO = 0x10000;

	/**
     * Zona a la que pertenece la estación.
     */
    private Zona zona;
    
    /**
     * Tabla con las estaciones conectadas y el identificador de la línea.
     */
    private HashMap<String, Integer> tablaConexionesId;
    
    /**
     * Esta tabla es una alternativa a [tablaConexionesId] e indica además la dirección con
     *    la que se accede a la estación conectada.
     */
    private HashMap<String, HashMap<String, Integer>> tablaConexionesIdPorDirecciones;
    
    /**
     * Información de los servicios de la estación.
     */
    private  List<Servicio> servicios;

    /**
     * Tipos de red de los servicios de metro disponibles.
     */
    private List<NetworkKind> tiposRedes;
    
	/**
	 * Indica si la estación es una estación de aeropuerto.
	 */
	private boolean aeropuerto;
	
	/**
	 * Estaciones de otras líneas con las que es transbordo.
	 */
	private List<Estacion> estacionesTransbordoEspecial;

	/**
	 * Identificador de la estación.
	 */
	private int id;
	

    /* ******** MÉTODOS ********* */


    public Estacion() {
        // Creates an empty tablaConexionesId but leaves the directional table null.
        zona = ZONA_POR_DEFECTO;
        tablaConexionesId = new HashMap<String, Integer>();
        servicios = null;
        estacionesTransbordoEspecial = null;
    }

    /**
     * Leaves tablaConexionesId null; anyadirConexion creates it on first use.
     */
    public  Estacion(int id, String nombreEstacion, double latitud, double longitud){
        this.id = id;
        this.descripcion = nombreEstacion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.servicios = null;
        this.zona = ZONA_POR_DEFECTO;
        estacionesTransbordoEspecial = null;
        
    }


    /**
     * The first line recorded for a station wins; later calls for the same station id are ignored.
     */
    public void anyadirConexion(String idEstacionConectada, int idLinea) {
        if (tablaConexionesId != null) {
            if (!tablaConexionesId.containsKey(idEstacionConectada)){
                tablaConexionesId.put(idEstacionConectada, idLinea);
            }
        } else {
            tablaConexionesId = new HashMap<String, Integer>();
            tablaConexionesId.put(idEstacionConectada, idLinea);
        }
    }

    /**
     * Añadir una estación conectada junto con las líneas por dirección.
     * @param idEstacionConectada
     * @param conexionesPorDireccion
     */
    public void anyadirConexion(String idEstacionConectada, HashMap<String, Integer> conexionesPorDireccion) {
        // As with the simple table, an existing entry is kept. The given map is stored by
        // reference.
        if (tablaConexionesIdPorDirecciones != null) {
            if (!tablaConexionesIdPorDirecciones.containsKey(idEstacionConectada)){
                tablaConexionesIdPorDirecciones.put(idEstacionConectada, conexionesPorDireccion);
            }
        } else {
            tablaConexionesIdPorDirecciones = new HashMap<String, HashMap<String, Integer>>();
            tablaConexionesIdPorDirecciones.put(idEstacionConectada, conexionesPorDireccion);
        }
    }
    
    /**
     * Indicar que la estación es transbordo con la estación especificada. (Estaciones de distintas líneas).
     * @param _estacion Estación con la que es estación de transbordo.
     */
    public void anyadirEstacionTransbordoEspecial(Estacion _estacion) {
    	// Null is ignored. Duplicates are not checked, so the same station can be added twice.
    	if (_estacion != null) {
    		if (estacionesTransbordoEspecial == null)
    			estacionesTransbordoEspecial = new ArrayList<Estacion>();
    		
    		estacionesTransbordoEspecial.add(_estacion);
    	}
    }
    
    /**
     * Equality depends only on id; name, coordinates and connections are ignored.
     */
    @Override
	public boolean equals(Object estacion){
    	boolean iguales = false;
    	
    	if (estacion == null)
    		iguales = false;
    	else
    	if (estacion instanceof Estacion) {
    		Estacion estacionAux = (Estacion)estacion;
    		
    		iguales = (estacionAux.getId() == id);
    	}
    	
    	return iguales;
    }
    
    
    /**
     * A non-null tablaConexionesId wins unless it is empty and the directional table exists, in
     * which case the directional table is read. Returns a new sorted list, or null if both tables are null.
     */
    public List<String> getConexiones(){
    	if (tablaConexionesId != null && (!tablaConexionesId.isEmpty() || tablaConexionesIdPorDirecciones == null)) {
    		List<String> conexiones = new ArrayList<String>(tablaConexionesId.keySet());
    		
    		Collections.sort(conexiones);
    		
    		return conexiones;
    	}
        else
    	if (tablaConexionesIdPorDirecciones != null) {
    		List<String> conexiones = new ArrayList<String>(tablaConexionesIdPorDirecciones.keySet());
    		
    		Collections.sort(conexiones);
    		
    		return conexiones;
    	}
    	else
    		return null;
    }

    /**
     * Obtener las estaciones de otras líneas a las que es transbordo.
     * @return
     */
    public List<Estacion> getEstacionesTransbordoEspecial() {
		return estacionesTransbordoEspecial;
	}

	public int getId() {
        return this.id;
    }

    /**
     * @return servicios
     */
    public  List<Servicio> getServicios(){
        return servicios;
    }

    /**
     * @return tablaConexionesId
     */
    public HashMap<String, Integer> getTablaConexionesId() {
    	return tablaConexionesId;
    }
    
    /**
     * @return tablaConexionesIdPorDirecciones
     */
    public HashMap<String, HashMap<String, Integer>> getTablaConexionesIdPorDirecciones() {
    	return tablaConexionesIdPorDirecciones;
    }

    /**
     * Obtener los tipos de redes que gestionan la estación.
     * @return
     */
    public List<NetworkKind> getTiposRedes() {
		return tiposRedes;
	}

    /**
     * @return zona de la estación
     */
    public Zona getZona(){
        return zona;

    }

    /**
     * Indica si es una estación de aeropuerto.
     * @return <code>true</code> indica que es estación de aeropuerto; <code>false</code> en caso contrario.
     */
	public boolean isAeropuerto() {
		return aeropuerto;
	}

	/**
     * Indicar si es estaciones de aeropuerto.
     * @param flag 
     */
    public void setAeropuerto(boolean flag) {
		aeropuerto = flag;
	}

    /**
     * Establecer las estaciones de otras líneas a las que se conecta mediante transbordo.
     * @param _estaciones
     */
    public void setEstacionesTransbordoEspecial(List<Estacion> _estaciones) {
		estacionesTransbordoEspecial = _estaciones;
		
	}

    /**
     * @param id cambia el identificador de la estación
     */
    public void setId(int id){
        this.id = id;

    }

    public void setServicios(List<Servicio> servicios) {
        this.servicios = servicios;
    }

    public void setTablaConexionesId(HashMap tablaConexionesId) {
    	this.tablaConexionesId = tablaConexionesId;
    }
    
    public void setTablaConexionesIdPorDirecciones(HashMap<String, HashMap<String, Integer>> tablaConexionesIdPorDirecciones) {
    	this.tablaConexionesIdPorDirecciones = tablaConexionesIdPorDirecciones;
    }

    /**
     * Establecer los tipos de red que gestionan la estación.
     * @param _tiposRedes
     */
    public void setTiposRedes(List<NetworkKind> _tiposRedes) {
		tiposRedes = _tiposRedes;
	}

    /**
     * @param zona establecer la zona de la estación
     */
    public void setZona(Zona zona) {
        this.zona = zona;
    }

    /**
     * Orders by name ignoring case, so stations with different ids but the same name compare as 0.
     * This differs from equals. A null argument also gives 0.
     */
    @Override
    public int compareTo(Estacion another) {
        int ret = 0;

        if (another != null)
            ret = descripcion.compareToIgnoreCase(another.getDescripcion());

        return ret;
    }

    @Override
    public String toString() {
        return "Estacion{" +
                "id=" + id +
                ", tablaConexionesId=" + tablaConexionesId +
                ", zona=" + zona +
                ", servicios=" + servicios +
                ", tiposRedes=" + tiposRedes +
                ", aeropuerto=" + aeropuerto +
                ", estacionesTransbordoEspecial=" + estacionesTransbordoEspecial +
                ", tablaConexionesIdPorDirecciones=" + tablaConexionesIdPorDirecciones +
                '}';
    }
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field by field; any
        // change has to be made in both places.
        dest.writeInt(this.id);
        dest.writeSerializable(this.tablaConexionesId);
        dest.writeSerializable(this.tablaConexionesIdPorDirecciones);
        // A null zone is written as -1. The ordinal is stored, so reordering Zona changes the
        // meaning of existing parcels.
        dest.writeInt(this.zona == null ? -1 : this.zona.ordinal());
        dest.writeTypedList(this.servicios);
        dest.writeList(this.tiposRedes);
        dest.writeByte(this.aeropuerto ? (byte) 1 : (byte) 0);
        // Transfer stations are written as writeTypedList does, each without its own transfer list,
        // which leads back to this station.
        if (this.estacionesTransbordoEspecial == null || (flags & ESCRITURA_TRANSBORDO) != 0) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.estacionesTransbordoEspecial.size());
            for (Estacion transbordo : this.estacionesTransbordoEspecial) {
                dest.writeInt(1);
                transbordo.writeToParcel(dest, flags | ESCRITURA_TRANSBORDO);
            }
        }
        dest.writeDouble(this.longitud);
        dest.writeDouble(this.latitud);
        dest.writeString(this.descripcion);        
	}
	
	/**
	 * Devuelve una instancia generada de un Parcel.
	 */
	public static final Parcelable.Creator<Estacion> CREATOR = new Parcelable.Creator<Estacion>()
    {
        @Override
        public Estacion createFromParcel(Parcel source)
        {
            return new Estacion(source);
        }

        @Override
        public Estacion[] newArray(int size)
        {
            return new Estacion[size];
        }
    };

	/**
	 * Construir una instancia de la clase a partir del objeto Parcel.
	 * @param source Objeto Parcel.
	 */
    @SuppressWarnings("unchecked")
    protected Estacion(Parcel source)
    {        
        this.id = source.readInt();
        this.tablaConexionesId = (HashMap<String, Integer>)source.readSerializable();
        this.tablaConexionesIdPorDirecciones = (HashMap<String, HashMap<String, Integer>>)source.readSerializable();
        
        int tmpZona = source.readInt();
        // -1 restores null; any other value indexes Zona.values().
        this.zona = tmpZona == -1 ? null : Estacion.Zona.values()[tmpZona];

        // A null list written with writeTypedList comes back as null.
        this.servicios = source.createTypedArrayList(Servicio.CREATOR);

        // tiposRedes is always a list after reading, empty if it was null when written.
        this.tiposRedes = new ArrayList<NetworkKind>();
        source.readList(this.tiposRedes, NetworkKind.class.getClassLoader());
        
        this.aeropuerto = source.readByte() != 0;
        this.estacionesTransbordoEspecial = source.createTypedArrayList(Estacion.CREATOR);
        
        this.longitud = source.readDouble();
        this.latitud = source.readDouble();
        this.descripcion = source.readString();        
    }
	
	/**
	 * Identificadores de zonas de tarifas de metro.
	 *
	 */
	public enum Zona {
	    /**
	     * Declaration order matters: the parcel stores the ordinal.
	     */
	    A,
	    B1,
	    B2,
	    B3
	}
}
