/*
 * Holds the options for a route search: the requested date and time, a route type stored as an
 * Android string resource id, the calculation type, and which transport modes are enabled. It also
 * formats dates for display and builds a localised list of enabled modes through a Context. The
 * class is Serializable, so instances can be passed between Android components. clone gives a copy
 * whose Calendar and mode map can be edited without affecting the original.
 */
package es.eltara.metroandroid.modelo.trayectos;

import android.content.Context;

import es.eltara.metroandroid.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class OpcionesRuta implements Serializable, Cloneable {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	public enum ModoTransporte {
		METRO, EMT, CERCANIAS, PIE;
	}
	
	public enum TipoCalculo {
		SOLO_METRO,
		MULTIMODAL,
		MULTIMODAL_NUEVO;
	}

	
	
	/**
	 * Set once, at construction time, and never updated. A clone gets its own construction time
	 * instead of this value, because clone starts from the no-argument constructor.
	 */
	private Date now;
	private Calendar fechaHora;
	private int idTipoRuta;
	/**
	 * PIE has no entry by default, so lookups here must allow for an absent key.
	 */
	private HashMap<ModoTransporte, Boolean> modosTransporte;
	private TipoCalculo tipoCalculo;

	/**
	 * Defaults are the R.string.metro route type (fastest), SOLO_METRO, and
	 * METRO, EMT and CERCANIAS all enabled.
	 */
	public OpcionesRuta() {
		this.now = new Date();
		this.fechaHora = Calendar.getInstance();
		this.idTipoRuta = R.string.metro;
		this.tipoCalculo = TipoCalculo.SOLO_METRO;
		this.modosTransporte = new HashMap<ModoTransporte, Boolean>();
		this.modosTransporte.put(ModoTransporte.METRO, true);
		this.modosTransporte.put(ModoTransporte.EMT, true);
		this.modosTransporte.put(ModoTransporte.CERCANIAS, true);
	}

	/**
	 * Uses day/month order unless the default locale equals Locale.ENGLISH or Locale.CHINESE.
	 * Locale.equals also compares country and variant, so a locale with a country, such as en_US,
	 * does not match and still gets day/month order. Day, month, hour and minute are two digits,
	 * and the hour uses the 24-hour clock.
	 */
	public static String getFechaHoraString(Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
		if (Locale.getDefault().equals(Locale.ENGLISH) || Locale.getDefault().equals(Locale.CHINESE)) {
			sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
		}
		return (sdf.format(calendar.getTime()));
	}
	
	/**
	 * Returns true only when METRO is enabled and every other key in the map maps to false. A mode
	 * missing from the map is not iterated, so it counts as off. The METRO value is unboxed, so
	 * the map must contain METRO with a non-null value, or the call throws NullPointerException.
	 * Example: the defaults (three modes true) give false, and setting EMT and CERCANIAS to false
	 * gives true.
	 */
	public boolean esOpcionSoloMetro() {
		if (!this.modosTransporte.get(ModoTransporte.METRO)) {
			return false;
		} else {
			for (ModoTransporte modoTransporte : modosTransporte.keySet()) {
				if (!modoTransporte.equals(ModoTransporte.METRO) && this.modosTransporte.get(modoTransporte)) {
					return false;
				}
			}
		}
		return true;
	}

	public Calendar getFechaHora() {
		return fechaHora;
	}

	public String getFechaString() {
		String result = null;
		// Year first with slashes, unlike getFechaHoraString, and without the time part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
		result = sdf.format(this.fechaHora.getTime());
		return result;
	}

	public int getIdTipoRuta() {
		return idTipoRuta;
	}
	
	public HashMap<ModoTransporte, Boolean> getModosTransporte() {
		return modosTransporte;
	}

	/**
	 * Joins labels in the fixed order METRO, EMT, CERCANIAS, with ", " between labels.
	 * A key absent from the map is skipped.
	 */
	public String getStringModos(Context context) {
		// Example with METRO off and EMT and CERCANIAS on: a separator is added only when a label
		// already precedes it, so the result is the EMT label, ", " and the Cercanías label, with
		// no leading comma. With every mode off, the result is an empty string.
		StringBuilder result = new StringBuilder();
		if (this.modosTransporte.containsKey(ModoTransporte.METRO)) {
			if (this.modosTransporte.get(ModoTransporte.METRO)) {
				result.append(context.getString(R.string.trayectos_formulario_modos_metro));
			}
		}
		if (this.modosTransporte.containsKey(ModoTransporte.EMT)) {
			if (this.modosTransporte.get(ModoTransporte.EMT)) {
				if (result.length() > 0) {
					result.append(", ");
				}
				result.append(context.getString(R.string.trayectos_formulario_modos_emt));
			}
		}
		if (this.modosTransporte.containsKey(ModoTransporte.CERCANIAS)) {
			if (this.modosTransporte.get(ModoTransporte.CERCANIAS)) {
				if (result.length() > 0) {
					result.append(", ");
				}
				result.append(context.getString(R.string.trayectos_formulario_modos_cercanias));
			}
		}
		return result.toString();
	}

	public TipoCalculo getTipoCalculo() {
		return this.tipoCalculo;
	}

	public Date now() {
		return this.now;
	}
	
	/**
	 * Establece una hora/fecha nueva a la petición de búsqueda del trayecto.
	 * 
	 * @param hora
	 *            con la nueva hora/fecha.
	 */
	public void setFechaHora(Calendar hora) {
		this.fechaHora = hora;
	}

	public void setIdTipoRuta(int idTipoRuta) {
		this.idTipoRuta = idTipoRuta;
	}
	
	/**
	 * Adds or overwrites a single entry, so it can also enable PIE, which has no default entry.
	 */
	public void setModoTransporte(ModoTransporte key, boolean value) {
		this.modosTransporte.put(key, value);
	}

	/**
	 * Stores the given map itself, so later changes the caller makes to that map show up here.
	 */
	public void setModosTransporte(HashMap<ModoTransporte, Boolean> modosTransporte) {
		this.modosTransporte = modosTransporte;
	}

	public void setTipoCalculo(TipoCalculo tipoCalculo) {
		this.tipoCalculo = tipoCalculo;
	}

	/**
	 * Creates and returns a copy of this object.
	 *
	 * @return a copy of this object.
	 */
	@Override
	public OpcionesRuta clone() {
		// Starting from the no-argument constructor resets now to the time of cloning. The
		// Calendar is cloned and the map is rebuilt entry by entry, so the copy is independent.
		// The Boolean values are shared, since they are immutable.
		OpcionesRuta clon = new OpcionesRuta();
		clon.setIdTipoRuta(this.idTipoRuta);
		clon.setFechaHora((Calendar) this.fechaHora.clone());
		clon.setTipoCalculo(this.tipoCalculo);
		HashMap<ModoTransporte, Boolean> newModoTransportes = new HashMap<OpcionesRuta.ModoTransporte, Boolean>();
		for (ModoTransporte modoTransporte : this.modosTransporte.keySet()) {
			newModoTransportes.put(modoTransporte, this.modosTransporte.get(modoTransporte));
		}
		clon.setModosTransporte(newModoTransportes);
		return clon;
	}


}
