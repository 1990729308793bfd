/*
 * AsyncTask that sends one request to the notification server and reports the parsed outcome
 * through a NotificationCallback. onPreExecute can show a cancellable progress dialog.
 * doInBackground checks connectivity and required data, picks an encoded endpoint for the request
 * type, decodes it and posts the parameters through ConnectionUtils. onPostExecute then parses the
 * response on the UI thread, passes the listener a result tagged with the request type, and closes
 * the dialog.
 */
package es.eltara.metroandroid.notificaciones;

import app.callbacks.NotificationCallback;

import app.parser.NotificacionParser;

import org.json.JSONException;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.notificaciones.ServerOperationResult.OperationType;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.utils.ConnectionUtils;
import es.eltara.metroandroid.utils.ConnectionUtils.ConnectionType;

/**
 * Tarea http asíncrona que envía la petición al servidor.
 */
public class RequestTask extends AsyncTask implements DialogInterface.OnDismissListener {



	protected Context context;
	protected ServerRequestSender.RequestParams request;

	protected boolean showDialog;
	/**
	 * This is the character set name handed to ConnectionUtils.sendRequest; ServerRequestSender
	 * passes "ISO-8859-1" or "UTF-8".
	 */
	protected String key;
	protected ProgressDialog progressDialog;
	protected NotificationCallback listener;
	/**
	 * It is passed straight to ConnectionUtils.sendRequest. It starts true, and selectUrl sets it
	 * to true again for CONSULTAR_NOTICIAS.
	 */
	protected boolean verbose = true;

	/**
	 * Holds the Base64 text chosen by selectUrl; sendRequest decodes it into a local variable of
	 * the same name.
	 */
	protected String url = null;


	public RequestTask(Context context, ServerRequestSender.RequestParams request, NotificationCallback listener, String key, boolean showDialog) {
		super();
		this.context = context;
		this.request = request;
		this.listener = listener;
		this.key = key;
		this.showDialog = showDialog;
	}

	private void selectUrl() {
		// ENVIO_NOTICIAS, NO_ENVIO_NOTICIAS and every unlisted type share one encoded endpoint;
		// only CONSULTAR_NOTICIAS uses another.
		switch (request.getType()) {
			case ENVIO_NOTICIAS:
			case NO_ENVIO_NOTICIAS:
				url = "aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvbW92bWV0cmVnL2xvZ2lu";
				break;
			case CONSULTAR_NOTICIAS:

				verbose = true;
				url = "aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvbW92Z2V0bm90aWNpYXMvbG9naW4=";
				break;
			default:
				url = "aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvbW92bWV0cmVnL2xvZ2lu";
				break;
		}
	}

	/**
	 * Comprobamos si tenemos los datos crudos necesarios para completar la petición
	 */
	private boolean hasRequiredData() {
		// CONSULTAR_NOTICIAS needs no stored registration id. Any other type is refused when the
		// id is empty, and sendRequest then returns null without contacting the server.
		if (request != null) {
			switch (request.getType()) {
				case CONSULTAR_NOTICIAS:

					return true;
				default:
					if (TextUtils.isEmpty(RegistroHelper.getRegistrationId(context))) {
						return false;
					}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Obtenemos el mensaje de indicación que se muestra en el diálogo del proceso.
	 */
	private String getDialogMessage() {
		int res = 0;
		if (request != null) {
			switch (request.getType()) {
				case GUARDAR_ALERTA:
				case MODIFICAR_ALERTA:
					res = R.string.aviso_modificando_configuracion;
					break;
				case BORRAR_ALERTAS:
					res = R.string.aviso_borrando_configuracion;
					break;
				case HABILITAR_ALERTAS:
					res = R.string.aviso_habilitando_alertas;
					break;
				case DESHABILITAR_ALERTAS:
					res = R.string.aviso_deshabilitando_alertas;
					break;
				case ENVIO_NOTICIAS:
				case NO_ENVIO_NOTICIAS:
					res = R.string.aviso_modficando_resto;
					break;
				case ACTUALIZAR_CLAVE:
					res = R.string.aviso_conectando_servidor;
					break;
				case CONSULTAR_NOTICIAS:
					res = R.string.aviso_buscando_noticias;
					break;
			}
		}
		return context.getString(res);
	}

	/**
	 * Envío la solicitud al servidor.
	 */
	protected String sendRequest(ServerRequestSender.RequestParams ... data) {
		// This local shadows the field, so the error log shows the decoded address, or null if
		// decoding itself failed.
		String url = null;
		String response = null;

		// With no network or missing data, response stays null and onPostExecute passes null on to
		// the parser.
		if (request != null && ConnectionUtils.isNetworkAvailable(context)) {
			if (hasRequiredData()) {
				try {
					selectUrl();
					byte[] decodedBytes = Base64.decode(this.url, Base64.DEFAULT);
					url = new String(decodedBytes, "ISO-8859-1");
					// Any exception from decoding or sending is logged and swallowed, which leaves
					// response null.
					response = ConnectionUtils.sendRequest(url, request, context, key, verbose, ConnectionType.NOTIFICACIONES);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(context.getPackageName(), "Error en llamada a " + url + ":" + e.getMessage());
				}
			}
		}

		return response;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		// This runs off the UI thread; the request actually sent is the one given to the
		// constructor and read by sendRequest.
		return sendRequest((ServerRequestSender.RequestParams[]) objects);
	}

	/**
	 * Manejamos la respuesta que recibimos procedente del servidor.
	 */
	protected void handleResponse(String result) {
		// Parsing and the listener callback run first, so the dialog stays visible until the
		// callback returns.
		parseResponse(result);

		// Cerramos el diálogo cuando todo acabó.
		if (showDialog && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void parseResponse(String response) {
		NotificacionParser parser = new NotificacionParser(response);
		OperationType operationType = null;
		try {
			if (request != null) {
				// The request type is mapped to the parser's category: the news lookup is lectura,
				// enable and disable are disturb, the device update is dispositivo, and everything
				// else is escritura.
				switch (request.getType()) {
					case CONSULTAR_NOTICIAS:
						operationType = OperationType.lectura;
						break;
					case DESHABILITAR_ALERTAS:
					case HABILITAR_ALERTAS:
						operationType = OperationType.disturb;
						break;
					case ACTUALIZAR_DATOS_DISPOSITIVO:
						operationType = OperationType.dispositivo;
						break;
					default :
						operationType = OperationType.escritura;
						break;
				}
			}
			ServerOperationResult result = parser.parseNotificacionParaTipo(operationType, request.getType());
			// A missing parse result is replaced by an empty one, so the listener still hears
			// about the request.
			if (result == null) {
				result = new ServerOperationResult();
			}
			// The action is set after parsing, so listeners such as onNotification can switch on
			// the request type whatever the parser returned.
			result.setAccion(request.getType());
			listener.onNotification(result);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(context.getPackageName(), "No ha sido posible parsear el resultado del servidor:" + e.getMessage());
			ServerOperationResult result = new ServerOperationResult();
			result.setAccion(request.getType());
			listener.onNotification(result);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showDialog) {
			// The dialog is indeterminate and cancelable, so the back key cancels it and, through
			// the listener below, the task.
			progressDialog = ProgressDialog.show(context,
					null, getDialogMessage(), true,
					true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so
							// no response is parsed and the listener is not called.
							RequestTask.this.cancel(true);
						}
					});
			// Touches outside the dialog do not dismiss it; only the back key cancels.
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}
}
