/*
 * Builds the form parameters for each notification-server operation and hands them to a
 * RequestTask for sending. Each public method picks a RequestType and builds a RequestParams map.
 * Because that map is an inner class, it reads this sender's context for the registration id and
 * app version. The method then chooses the charset and whether a progress dialog is shown, and
 * starts the task. Results come back asynchronously through the NotificationCallback given to the
 * constructor. Every operation uses ISO-8859-1 except the news lookup, which uses UTF-8.
 */
package es.eltara.metroandroid.notificaciones;

import app.callbacks.NotificationCallback;

import app.parser.AlertSerializer;

import android.content.Context;
import android.os.Build;

import app.alertconfig.AlertsFragment.NewsSetting;

import es.eltara.metroandroid.modelo.alertas.Alerta;
import es.eltara.metroandroid.servicios.AppInfo;
import es.eltara.metroandroid.servicios.DeviceInfo;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.LocaleManager.Language;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.servicios.StationFilters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ServerRequestSender {


	/**
	 * The type decides the parameters built here and, in RequestTask, the endpoint, the dialog
	 * text and the parse category.
	 */
	public enum RequestType {
		GUARDAR_ALERTA, MODIFICAR_ALERTA, BORRAR_ALERTAS, BORRAR_USUARIO, CAMBIAR_IDIOMA, CONSULTAR_NOTICIAS, DESHABILITAR_ALERTAS,
		HABILITAR_ALERTAS, ENVIO_NOTICIAS, NO_ENVIO_NOTICIAS, ACTUALIZAR_DATOS_DISPOSITIVO,
		ACTUALIZAR_CLAVE
	}

	/**
	 * Only the constant names are used, as values of the "accion" parameter.
	 */
	public enum AlertAction {
		alta,baja, idioma, consulta, modificacion, actualizacion, metro
	}

	/**
	 * LinkedHashMap keeps the order of the put calls, so toString lists parameters in the order
	 * each case writes them. As a non-static inner class it needs an enclosing ServerRequestSender
	 * whose context it reads.
	 */
	public class RequestParams extends LinkedHashMap<String, String> {
		private RequestType type;
		String alertKey;

		/**
		 * Constructor for the alert-list operations. Only GUARDAR_ALERTA, BORRAR_ALERTAS and
		 * MODIFICAR_ALERTA add entries; any other type leaves the map empty. alertKey is used only
		 * by MODIFICAR_ALERTA.
		 */
		public RequestParams(RequestType type, List alerts, Language lang, String alertKey) {
			super();
			this.type = type;
			this.alertKey = alertKey;
			switch (type) {
				case GUARDAR_ALERTA:
					put("tipo", "1");
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.alta.name());
					put("idioma", languageCode(lang));
					put("alertas", encodeAlerts(alerts));
					put("appversion", String.valueOf(AppInfo.getVersionCode(context)));
					put("soversion", Build.VERSION.RELEASE);
					put("phonemodel", DeviceInfo.getDeviceName());

					break;
				case BORRAR_ALERTAS:
					put("tipo", "1");
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.baja.name());
					put("idioma", languageCode(lang));
					put("alertas", encodeAlertKeys(alerts));
					break;
				case MODIFICAR_ALERTA:
					put("tipo", "1");
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.modificacion.name());
					put("idioma", languageCode(lang));
					put("alertas", encodeAlertsWithPrefix(alerts, alertKey));
					break;
			}
		}

		/**
		 * Joins each alert's schedule string with commas, with no trailing comma: alerts
		 * serialised as "A" and "B" give "A,B". Each alert's line id is first passed through
		 * StationFilters.reverseNotificationCorrespondence.
		 */
		private String encodeAlerts(List<Alerta> alerts) {
			StringBuilder encodedAlerts = new StringBuilder();
			boolean primeraEjecucion = true;
			for (Alerta alerta : alerts) {
				if (primeraEjecucion) {
					primeraEjecucion = false;
				} else {
					encodedAlerts.append(",");
				}
				encodedAlerts.append(AlertSerializer.toScheduleString(alerta, StationFilters.reverseNotificationCorrespondence(alerta.getLinea().getId())));
			}
			return encodedAlerts.toString();
		}

		/**
		 * Uses the same comma joining as encodeAlerts, but over each alert's server key; a null
		 * list gives an empty string.
		 */
		private String encodeAlertKeys(List<Alerta> alerts) {
			StringBuilder encodedAlerts = new StringBuilder();
			boolean primeraEjecucion = true;
			if (alerts!=null) {
				for (Alerta alerta : alerts) {
					if (primeraEjecucion) {
						primeraEjecucion = false;
					} else {
						encodedAlerts.append(",");
					}
					encodedAlerts.append(alerta.getClaveServidor());
				}
			}
			return encodedAlerts.toString();
		}

		/**
		 * Prefixes the server key of the alert being changed: key "K" and one alert serialised as
		 * "S" give "K:S".
		 */
		private String encodeAlertsWithPrefix(List<Alerta> alerts, String alertKey) {
			StringBuilder encodedAlerts = new StringBuilder();
			encodedAlerts.append(alertKey).append(":").append(encodeAlerts(alerts));
			return encodedAlerts.toString();
		}

		public RequestType getType() {
			return type;
		}

		/**
		 * Devuelve los parámetros de la petición como líneas clave=valor
		 */
		@Override
		public String toString() {
			// Each entry becomes one line ending in a newline: tipo=1 followed by idioma=1 gives
			// "tipo=1\nidioma=1\n".
			StringBuilder r = new StringBuilder();
			for (String key : keySet()) {
				r.append(key).append("=").append(get(key)).append("\n");
			}
			return r.toString();
		}

		/**
		 * Constructor for operations that need only the language; types not listed leave the map
		 * empty. DESHABILITAR_ALERTAS and HABILITAR_ALERTAS send the same fields and differ only
		 * in "tipo", which is "0" and "1" respectively.
		 */
		public RequestParams(RequestType type, Language lang) {
			this.type = type;
			switch (type) {
				case BORRAR_USUARIO:
					put("tipo", "1");
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.baja.name());
					put("idioma", languageCode(lang));
					put("alertas", "todo");
					break;
				case CAMBIAR_IDIOMA:
					put("tipo", "1");
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.alta.name());
					put("alertas", "idioma");
					put("idioma", languageCode(lang));
					put("appversion", String.valueOf(AppInfo.getVersionCode(context)));
					put("soversion", Build.VERSION.RELEASE);
					put("phonemodel", DeviceInfo.getDeviceName());
					break;
				// The news lookup sends no "clave", which matches RequestTask.hasRequiredData
				// letting it run without a registration id.
				case CONSULTAR_NOTICIAS:
					put("tipo", "1");
					put("idioma", languageCode(lang));
					break;
				case ENVIO_NOTICIAS:
					put("tipo", "1");
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.alta.name());
					put("idioma", languageCode(lang));
					put("alertas", "noticias");
					put("appversion", String.valueOf(AppInfo.getVersionCode(context)));
					put("soversion", Build.VERSION.RELEASE);
					put("phonemodel", DeviceInfo.getDeviceName());
					break;
				// Turning news off sends only the base fields, with no app version, OS version or
				// phone model.
				case NO_ENVIO_NOTICIAS:
					put("tipo", "1");
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.baja.name());
					put("idioma", languageCode(lang));
					put("alertas", "noticias");
					break;
				case DESHABILITAR_ALERTAS:
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.alta.name());
					put("idioma", languageCode(lang));
					put("alertas", "enviar");
					put("tipo", "0");
					put("appversion", String.valueOf(AppInfo.getVersionCode(context)));
					put("soversion", Build.VERSION.RELEASE);
					put("phonemodel", DeviceInfo.getDeviceName());
					break;
				case HABILITAR_ALERTAS:
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.alta.name());
					put("idioma", languageCode(lang));
					put("alertas", "enviar");
					put("tipo", "1");
					put("appversion", String.valueOf(AppInfo.getVersionCode(context)));
					put("soversion", Build.VERSION.RELEASE);
					put("phonemodel", DeviceInfo.getDeviceName());
					break;
				// The device update sends app and OS versions but, unlike the other update types,
				// no phone model.
				case ACTUALIZAR_DATOS_DISPOSITIVO:
					put("tipo", "1");
					put("clave", RegistroHelper.getRegistrationId(context));
					put("alertas", "m3tr0");
					put("accion", AlertAction.actualizacion.name());
					put("idioma", languageCode(lang));
					put("appversion", String.valueOf(AppInfo.getVersionCode(context)));
					put("soversion", Build.VERSION.RELEASE);
					break;
			}
		}

		/**
		 * Constructor for the token change. "clave" carries the id still stored locally and
		 * "clavenueva" the new one, so both old and new ids are sent.
		 */
		public RequestParams(RequestType type, String id, Language lang) {
			this.type = type;
			switch (type) {
				case ACTUALIZAR_CLAVE:
					put("tipo", "1");
					put("clave", RegistroHelper.getRegistrationId(context));
					put("accion", AlertAction.alta.name());
					put("idioma", languageCode(lang));
					put("alertas", "m3tr0");
					put("clavenueva", id);
					put("appversion", String.valueOf(AppInfo.getVersionCode(context)));
					put("soversion", Build.VERSION.RELEASE);
					put("phonemodel", DeviceInfo.getDeviceName());
					break;
			}
		}
	}

	/**
	 * Read by RequestParams while building parameters, and passed to every RequestTask.
	 */
	private Context context;
	private NotificationCallback listener;

	public ServerRequestSender(Context context, NotificationCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Envía la solicitud al servidor
	 */
	private void send(RequestParams params, String key, boolean showDialog) {
		// Each call creates a fresh task, because an AsyncTask instance can be executed only once.
		new RequestTask(context, params, listener, key, showDialog).execute(new RequestParams[]{params});
	}

	/**
	 * Envía la solicitud al servidor utilizando el ISO-8859-1
	 */
	private void sendLatin1(RequestParams params, boolean showDialog) {
		send(params, "ISO-8859-1", showDialog);
	}

	/**
	 * Envía al servidor la nueva clave de registro.
	 */
	public void changePassword(String id, boolean showDialog) {
		// At this point the stored registration id still holds the old value, which RequestParams
		// sends as "clave".
		RequestParams params = new RequestParams(RequestType.ACTUALIZAR_CLAVE, id, LocaleManager.loadLanguage(context));
		sendLatin1(params, showDialog);
	}

	/**
	 * The device data refresh runs without a progress dialog.
	 */
	public void updateDeviceData() {
		RequestParams params = new RequestParams(RequestType.ACTUALIZAR_DATOS_DISPOSITIVO, LocaleManager.loadLanguage(context));
		sendLatin1(params, false);
	}

	/**
	 * Borra alertas
	 */
	public void deleteAlerts(List<Alerta> alerts) {
		RequestParams params = new RequestParams(RequestType.BORRAR_ALERTAS, alerts, LocaleManager.loadLanguage(context), null);
		sendLatin1(params, true);
	}

	/**
	 * Solicita al servidor la baja de todas las alertas del usuario
	 */
	public void deleteUser() {
		RequestParams params = new RequestParams(RequestType.BORRAR_USUARIO, LocaleManager.loadLanguage(context));
		sendLatin1(params, false);
	}

	/**
	 * Informa al servidor del idioma del usuario
	 */
	public void changeLanguage(Language lang) {
		RequestParams params = new RequestParams(RequestType.CAMBIAR_IDIOMA, lang);
		sendLatin1(params, false);
	}

	/**
	 * Descarga noticias desde el servidor
	 */
	public void requestNews() {
		RequestParams params = new RequestParams(RequestType.CONSULTAR_NOTICIAS, LocaleManager.loadLanguage(context));
		// The news lookup is the only request sent as UTF-8, and it shows a dialog.
		send(params, "UTF-8", true);
	}

	/**
	 * Informa al servidor que no se reciban alertas
	 */
	public void disableAlerts() {
		RequestParams params = new RequestParams(RequestType.DESHABILITAR_ALERTAS, LocaleManager.loadLanguage(context));
		sendLatin1(params, true);
	}

	/**
	 * Informa al servidor que se de alta una alerta
	 */
	public void saveAlert(Alerta alerta) {
		List<Alerta> oneAlerta = null;
		if (alerta!=null) {
			oneAlerta = new ArrayList<>();
			oneAlerta.add(alerta);
		}
		RequestParams params = new RequestParams(RequestType.GUARDAR_ALERTA, oneAlerta, LocaleManager.loadLanguage(context), null);
		sendLatin1(params, true);
	}

	/**
	 * Informa al servidor de si se deben recibir noticias
	 */
	public void setNewsSubscription(NewsSetting newsSetting) {
		RequestParams params = null;
		switch (newsSetting) {
			case todas:
				params = new RequestParams(RequestType.ENVIO_NOTICIAS, LocaleManager.loadLanguage(context));
				break;
			case ninguna:
				params = new RequestParams(RequestType.NO_ENVIO_NOTICIAS, LocaleManager.loadLanguage(context));
				break;
		}
		sendLatin1(params, true);
	}

	/**
	 * Informa al servidor que se activen las alertas
	 */
	public void enableAlerts() {
		RequestParams params = new RequestParams(RequestType.HABILITAR_ALERTAS, LocaleManager.loadLanguage(context));
		sendLatin1(params, true);
	}

	/**
	 * Informa al servidor sobre un cambio de configuración de alertas
	 */
	public void modifyAlert(Alerta alerta) {
		List<Alerta> oneAlerta = null;
		if (alerta!=null) {
			oneAlerta = new ArrayList<>();
			oneAlerta.add(alerta);
		}
		RequestParams params = new RequestParams(RequestType.MODIFICAR_ALERTA, oneAlerta, LocaleManager.loadLanguage(context), alerta.getClaveServidor());
		sendLatin1(params, true);
	}

	/**
	 * ESPANIOL maps to "1", and every other Language value falls through to "2".
	 */
	public static String languageCode(Language lang) {
		String langString;
		switch (lang) {
			case ESPANIOL:
				langString = "1";
				break;
			default:
				langString = "2";
		}
		return langString;
	}

}
