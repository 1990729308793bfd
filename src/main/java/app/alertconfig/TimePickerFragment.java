package app.alertconfig;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import es.eltara.metroandroid.EltaRaActivity;

import app.analytics.TrackerHelper;

import java.util.Calendar;

/**
 * Muestra una ventana modal para seleccionar la hora de cada alerta.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	/** hora actual seleccionada */
	protected int hour = Integer.MIN_VALUE;

	/** minutos actuales seleccionados */
	protected int minute = Integer.MIN_VALUE;

	/** control de la alerta seleccionada */
	protected AlertConfigFragment.TimeSlot alert;

	/** gestor de la llamada para informar de la selección */
	protected TimeSetListener callback;

	/** crea una instancia utilizando los valores adecuados */
	public static TimePickerFragment newInstance(int hour, int minute, AlertConfigFragment.TimeSlot alert,
			TimeSetListener callback) {
		// These values live only in fields, not in the fragment arguments. A fragment rebuilt by
		// the system therefore starts with the sentinels and a null callback.
		TimePickerFragment result = new TimePickerFragment();
		result.setHour(hour);
		result.setMinute(minute);
		result.setAlert(alert);
		result.setCallback(callback);
		return result;
	}

	/**
	 * Asigna la hora
	 *
	 * @param hour
	 *            dígito de hora
	 */
	public void setHour(int hour) {
		this.hour = hour;
	}

	/**
	 * Asigna el valor del minuto seleccionado
	 *
	 * @param minute
	 *            minuto seleccionado
	 */
	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * Asigna el valor de remitente de la llamada
	 *
	 * @param callback
	 *            gestor de la llamada con la respuesta
	 */
	public void setCallback(TimeSetListener callback) {
		this.callback = callback;
	}

	/**
	 * Asigno el control de la alerta que esta siendo modificada
	 *
	 * @param alert
	 *            el control para el que se crea el control de selección de hora
	 */
	public void setAlert(AlertConfigFragment.TimeSlot alert) {
		this.alert = alert;
	}

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Integer.MIN_VALUE marks a value that was never set. If either one is unset, both are
		// taken from the current time, so a known hour is never paired with the current minute.
		if (this.hour == Integer.MIN_VALUE || this.minute == Integer.MIN_VALUE) {
			// Use the current time as the default values for the time picker
			Calendar c = Calendar.getInstance();
			this.hour = c.get(Calendar.HOUR_OF_DAY);
			this.minute = c.get(Calendar.MINUTE);
		}

		// reportar a analytics
		EltaRaActivity activity = (EltaRaActivity) getActivity();
		TrackerHelper.reportScreen(activity.getLocationManager(),
				getClass().getSimpleName(), "Seleccionar_Hora_Alerta");

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, this.hour, this.minute,
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override public void onTimeSet(TimePicker view, int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
		// The callback is set through newInstance or setCallback. A fragment rebuilt by the system
		// has none, and then the selection is not delivered.
		if (this.callback != null) {
			this.callback.onTimeSelected(this.alert, hour, minute);
		}
	}

	/** receptor de la hora seleccionada */
	public interface TimeSetListener {

		/**
		 * Procesa la hora seleccionada
		 *
		 * @param alert
		 *            elemento para el cual se ha seleccionado la hora
		 * @param hour
		 *            hora a configurar
		 * @param minute
		 *            minutos a configurar
		 */
		void onTimeSelected(AlertConfigFragment.TimeSlot alert, int hour, int minute);
	}
}
