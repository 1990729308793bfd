package app.alertconfig;

import app.callbacks.FragmentCallback;
import app.callbacks.NotificationCallback;
import app.callbacks.TextCallback;

import app.base.BaseMetroListFragment;
import app.base.ConfirmDialogFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import app.alerts.AlertsAdapter;

import app.parser.AlertSerializer;
import app.media.ViewUtils;
import app.prefs.Preferences;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.alertas.Alerta;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.notificaciones.ServerOperationResult;
import es.eltara.metroandroid.notificaciones.ServerRequestSender;
import es.eltara.metroandroid.servicios.AlertasHelper;
import es.eltara.metroandroid.servicios.DialogosAlerta;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.StationFilters;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.servicios.RegistroHelper.EstadoRegistro;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Pantalla del gestor de alertas. Permite activar o desactivar las notificaciones y
 * la recepción de noticias. Además, muestra el listado de alertas definidas por el usuario.
 */
public class AlertsFragment extends BaseMetroListFragment implements NotificationCallback,
		FragmentCallback, TextCallback {

	/** modo de recepción de noticias */
	public enum NewsSetting {
		/**
		 * The constant names are saved under "noticias" with name() and read back with valueOf, so
		 * renaming a constant makes an already stored value throw IllegalArgumentException on
		 * load.
		 */
		todas, ninguna
	}

	/** tipos de pregunta que pueden hacerse */
	public enum Question {

		/** pregunta activar/desactivar la recepción de noticias */
		PREGUNTA_RECEPCION_NOTICIAS(R.string.general_msg_dialogo_recepcion_noticias_desc),

		/** pregunta para habilitar notificaciones */
		PREGUNTA_HABILITAR_ALERTAS(R.string.general_msg_invitacion_registro),

		/** pregunta para deshabilitar notificaciones */
		PREGUNTA_DESHABILITAR_ALERTAS(R.string.mis_alertas_desactivacion_desc);

		/** id del recurso de la pregunta en el catálogo de cadenas */
		public final int textResId;

		/**
		 * textResId becomes the body of the confirm dialog that showConfirmDialog builds.
		 */
		Question(int textResId) {
			this.textResId = textResId;
		}
	}

	/** adaptador para control del listado de alertas */
	protected AlertsAdapter alertsAdapter;

	/** listado de todas las alertas mostradas */
	protected List alertas;

	/** switch para activar las noticias */
	protected SwitchCompat newsSwitch;

	/** switch para activar las notificaciones */
	protected SwitchCompat alertsSwitch;

	/** indica si las alertas están activadas (por no molestar) o no */
	protected boolean alertsEnabled;

	/** icono para borrar las alertas seleccionadas */
	protected ImageView alertIcon;

	/** contenedor de los controles de alertas */
	protected LinearLayout alertsContainer;

	/** conjunto de índices de alertas seleccionadas */
	protected Set selectedAlerts;

	/** configura el modo en el que se está recibiendo noticias */
	protected NewsSetting newsSetting;

	/** conexión con el servidor para el envío de solicitudes */
	protected ServerRequestSender notificationController;

	/** última pregunta mostrada al usuario */
	protected Question pendingQuestion;

	/** temporalmente, almacena la clave mientras se actualiza en el servidor */
	private String pendingKey;

	/** crea una nueva instancia del fragmento para mostrar el listado de alertas */
	public static AlertsFragment newInstance() {
		return new AlertsFragment();
	}

	@Override public String getTagEstadistica() {
		return "Mis_Alertas";
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_alerts_list_fragment, container, false);
	}

	@Override public void onViewCreated(final View view, Bundle savedInstanceState) {
		// ajustes comunes de la vista raíz
		ViewUtils.setupView(view);
		ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.alertas_page_root),
				(v, insets) -> AlertsFragment.applyWindowInsets(v, insets));

		super.onViewCreated(view, savedInstanceState);

		// leer si las notificaciones están activadas o desactivadas (por “no molestar”)
		alertsEnabled = Boolean.valueOf(Preferences.getString(metroActivity,
				"alertas_habilitadas", "true"));

		// inicialización del controlador de mensajes con el servidor
		notificationController = new ServerRequestSender(metroActivity, this);

		// si no hay preferencia guardada, se pregunta si se desea recibir noticias
		String consultaNoticiasPregunta = Preferences.getPreferences(metroActivity)
				.getString("noticias", null);
		// A stored value that is not a constant name makes valueOf throw. With no stored value,
		// newsSetting stays null, and updateNewsSwitch then shows the switch off.
		if (consultaNoticiasPregunta != null) {
			newsSetting = NewsSetting.valueOf(consultaNoticiasPregunta);
		} else {
			showNewsQuestion();
		}
		// obtener la lista de alertas del dispositivo
		alertas = AlertasHelper.getAlertas(metroActivity, ServiceLocator.getInstance());
		// setupAdapter creates newsSwitch and alertsContainer, and setupIcon creates alertIcon.
		// Both must run before toggleAlertsEnabled or refreshAll can be reached, because those
		// dereference the views.
		setupAdapter(view);
		setupIcon(view);
		setupAlertsSwitch(view);
		this.metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);

		// This is asked only after setupAlertsSwitch, because the answer handlers call
		// alertsSwitch.setChecked.
		if (!alertsEnabled) {
			askEnableAlerts();
		}
	}

	/**
	 * Crea el adaptador de alertas
	 *
	 * @param view
	 *            vista raíz
	 */
	private void setupAdapter(View view) {
		List linesAlerts = alertas;
		// The same availability flag drives both the news switch setup and the adapter, so the two
		// agree.
		boolean disponibles = hasActiveLines(linesAlerts);
		setupNewsSwitch(view, disponibles);
		// The first call creates the adapter. Later calls, from resetAlertsView, keep the same
		// adapter and only push the new list into it. setupNewsSwitch still runs every time and
		// replaces the click listener.
		if (alertsAdapter == null) {
			alertsAdapter = new AlertsAdapter(metroActivity, metroActivity, linesAlerts,
					disponibles, alertsEnabled);
			setListAdapter(alertsAdapter);
		} else {
			// acciones para actualizar el adaptador existente
			refreshAdapter();
		}
	}

	/**
	 * Inicializa el switch de noticias
	 *
	 * @param view
	 *            vista del fragmento
	 * @param enabled
	 *            indica si alguna alerta pertenece a una línea disponible
	 */
	private void setupNewsSwitch(View view, boolean enabled) {
		setupAlertsContainer(view, enabled);

		// configuración del switch de noticias
		newsSwitch = (SwitchCompat) view.findViewById(R.id.switch_newsconfig);
		updateNewsSwitch(newsSetting);
		newsSwitch.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The default NINGUNA means turning the switch off skips registration and goes
				// straight to the unsubscribe request. A null result from registrarDispositivo
				// sends nothing at all.
				Pair<EstadoRegistro, String> resultadoPeticion = new Pair<>(
						EstadoRegistro.NINGUNA, null);
				boolean on = newsSwitch.isChecked();
				if (on) {
					resultadoPeticion = RegistroHelper.registrarDispositivo(metroActivity,
							AlertsFragment.this, notificationController);
				}
				if (resultadoPeticion != null) {
					switch (resultadoPeticion.first) {
					// The new key is held here until onNotification receives ACTUALIZAR_CLAVE with
					// ACTUALIZAR_TOKEN_OK. Only then is it stored and news subscribed.
					case ACTUALIZAR_CLAVE:
						pendingKey = resultadoPeticion.second;
						break;

					case NINGUNA:
						NewsSetting setting = on ? NewsSetting.todas : NewsSetting.ninguna;
						updateNewsSwitch(setting);
						// The stored newsSetting changes only when the server confirms, in
						// onNotification.
						notificationController.setNewsSubscription(setting);
						break;
					default:
						break;
					}
				}
			}
		});
		applyVisibility(newsSwitch);
	}

	/**
	 * Configura el interruptor de activar o desactivar las notificaciones ("no molestar")
	 *
	 * @param view
	 *            vista raíz
	 */
	private void setupAlertsSwitch(View view) {
		alertsSwitch = (SwitchCompat) view.findViewById(R.id.switch_alertconfig);
		updateAlertsSwitch();
		// This listener also fires on programmatic setChecked calls. Comparing isChecked with
		// alertsEnabled makes updateAlertsSwitch and the dialog revert, which set the switch to
		// alertsEnabled, do nothing here.
		alertsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// al encenderlo, si el dispositivo está registrado se solicita al servidor
				// habilitar las notificaciones
				if (isChecked && !alertsEnabled) {
					// When registered, alertsEnabled flips only after the server answers
					// NOT_DISTURB_OK. When not registered, the change is only local.
					if (RegistroHelper.estaRegistrado(metroActivity)) {
						notificationController.enableAlerts();
					} else {
						// toggle para actualizar
						toggleAlertsEnabled();
					}
				}
				// al apagarlo, se pide confirmación al usuario
				else if (!isChecked && alertsEnabled) {
					askDisableAlerts();
				}
			}
		});
	}

	/**
	 * Inicializa el contenedor de los controles de alertas
	 */
	private void setupAlertsContainer(View view, boolean enabled) {
		alertsContainer = (LinearLayout) view.findViewById(R.id.container_alertctrls_group);
		updateAlertsContainer();
	}

	/**
	 * Si existen alertas seleccionadas y hay conexión, solicita al servidor el borrado de las
	 * alertas seleccionadas.
	 */
	private void sendSelectedAlerts() {
		List<Alerta> selected = new ArrayList<>();
		this.selectedAlerts = alertsAdapter.getSelectedPositions();
		// Positions index into alertas, which is the same list the adapter was given, so adapter
		// order and list order must match. With no connection nothing is sent and no message is
		// shown.
		if (this.selectedAlerts != null && ConnectionUtils.isNetworkAvailable(metroActivity)) {
			for (int i = 0; i < this.alertas.size(); i++) {
				Alerta alerta = (Alerta) this.alertas.get(i);
				// The set is raw, so contains(i) matches only if it holds Integer positions.
				if (selectedAlerts.contains(i)) {
					selected.add(alerta);
				}
			}
			this.notificationController.deleteAlerts(selected);
		}
	}

	/**
	 * Actualiza la data del adaptador y notifica los cambios
	 */
	private void refreshAdapter() {
		boolean disponibles = hasActiveLines(alertas);
		alertsAdapter.setAlertsEnabled(alertsEnabled);
		alertsAdapter.setAlerts(alertas);
		alertsAdapter.setLinesAvailable(disponibles);
		alertsAdapter.notifyDataSetChanged();
	}

	/**
	 * Indica si alguna de las alertas pertenece a una línea disponible
	 *
	 * @param alertas
	 *            un listado de alertas
	 */
	protected boolean hasActiveLines(List alertas) {
		// A null or empty list gives false. Every element must be an Alerta, or the cast throws
		// ClassCastException.
		if (alertas != null) {
			for (Object alerta : alertas) {
				if (StationFilters.getActiveLineas(ServiceLocator.getInstance().getNetwork()).contains(((Alerta) alerta).getLinea())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override public void setSelectedItem(Object item) {
		// no-op
	}

	/**
	 * Método de notificación por defecto. Según cada uno de los tipos de notificación que se
	 * hayan solicitado, se actualiza la pantalla después.
	 *
	 * @param result
	 *            resultado de la operación en el servidor
	 */
	@Override public void onNotification(ServerOperationResult result) {

		// si el resultado es nulo la operación no se realizará
		if (result == null) {
			return;
		}

		// mostrar error si es necesario, y salir para que no se ejecute nada más
		if (RegistroHelper.mostrarErrorUsuario(metroActivity, result)) {
			return;
		}

		// acciones que desemboca la llamada de notificación (post petición de datos al servidor)
		switch (result.getAccion()) {
		case HABILITAR_ALERTAS:
		case DESHABILITAR_ALERTAS:
			// habilitar/deshabilitar alertas
			if (result.getTipoResultado() != null) {
				// Only NOT_DISTURB_OK flips the state. Any other code puts the switch back to the
				// unchanged alertsEnabled, undoing the user's tap.
				if (result.getTipoResultado() == ServerOperationResult.ResultCode.NOT_DISTURB_OK) {
					toggleAlertsEnabled();
				} else {
					updateAlertsSwitch();
					Toast.makeText(metroActivity, metroActivity.getString(R.string.error_operacion_server),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				updateAlertsSwitch();
				Toast.makeText(metroActivity, metroActivity.getString(R.string.error_operacion_server),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case BORRAR_ALERTAS:
			// si se indicó que se desean borrar alertas entonces se actualiza el listado
			// con todas aquellas que deberán de ser mostradas
			if (result.getTipoResultado() != null) {
				// On BAJA_ALERTA_OK the selected entries and their preference keys are removed.
				// The code's own message is shown whether or not it succeeded.
				if (result.getTipoResultado() == ServerOperationResult.ResultCode.BAJA_ALERTA_OK) {
					resetAlertsView(this.getView());
				}
				showResultMessage(result);
			} else {
				Toast.makeText(metroActivity, metroActivity.getString(R.string.error_borrado_alertas),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case ENVIO_NOTICIAS:
			// el modo de recepción de noticias es almacenado y se actualiza la configuración
			// del switch
			if (result.getTipoResultado() != null) {
				// Only a confirmed subscription updates and saves newsSetting. Otherwise the
				// switch returns to the last saved mode.
				if (result.getTipoResultado() == ServerOperationResult.ResultCode.ALTA_NOTICIAS_OK) {
					this.newsSetting = NewsSetting.todas;
					saveNewsSetting();
				} else {
					updateNewsSwitch(this.newsSetting);
					Toast.makeText(metroActivity, metroActivity.getString(R.string.error_operacion_server),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				updateNewsSwitch(this.newsSetting);
				Toast.makeText(metroActivity, metroActivity.getString(R.string.error_operacion_server),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case NO_ENVIO_NOTICIAS:
			// el modo de recepción de noticias es almacenado y se actualiza la configuración
			// del switch
			if (result.getTipoResultado() != null) {
				if (result.getTipoResultado() == ServerOperationResult.ResultCode.BAJA_NOTICIAS_OK) {
					this.newsSetting = NewsSetting.ninguna;
					saveNewsSetting();
				} else {
					updateNewsSwitch(this.newsSetting);
					Toast.makeText(metroActivity, metroActivity.getString(R.string.error_operacion_server),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				updateNewsSwitch(this.newsSetting);
				Toast.makeText(metroActivity, metroActivity.getString(R.string.error_operacion_server),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case ACTUALIZAR_CLAVE:
			// si la clave se actualizó, se guarda y se solicita la recepción de noticias
			if (result.getTipoResultado() != null
					&& result.getTipoResultado() == ServerOperationResult.ResultCode.ACTUALIZAR_TOKEN_OK) {
				// pendingKey was set when registrarDispositivo returned ACTUALIZAR_CLAVE.
				RegistroHelper.setRegistrationId(metroActivity, pendingKey);

				updateNewsSwitch(NewsSetting.todas);
				notificationController.setNewsSubscription(NewsSetting.todas);
			} else {
				Toast.makeText(metroActivity, metroActivity.getString(R.string.error_operacion_server),
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Respuesta negativa a la pregunta pendiente: no se reciben noticias o se restaura el estado
	 * del interruptor de notificaciones.
	 */
	@Override public void onFragmentShown(DialogFragment fragment) {
		// A switch on a null enum throws NullPointerException, so pendingQuestion must be set
		// before any dialog answer arrives. Only the last question asked is kept.
		switch (pendingQuestion) {
		case PREGUNTA_RECEPCION_NOTICIAS:
			// Saving ninguna leaves a stored preference, so the news question is not asked again
			// when the screen next opens.
			newsSetting = NewsSetting.ninguna;
			saveNewsSetting();
			break;
		case PREGUNTA_HABILITAR_ALERTAS:
		case PREGUNTA_DESHABILITAR_ALERTAS:
			// revertir el estado de las alertas
			alertsSwitch.setChecked(alertsEnabled);
			break;
		default:
			break;
		}
	}

	/**
	 * Respuesta afirmativa a la pregunta pendiente: se realizan las acciones correspondientes.
	 */
	@Override public void onFragmentHidden(DialogFragment fragment) {

		switch (pendingQuestion) {
		case PREGUNTA_RECEPCION_NOTICIAS:
			// registrar el dispositivo para recibir noticias
			Pair<EstadoRegistro, String> resultadoPeticion = RegistroHelper.registrarDispositivo(
					metroActivity, this, notificationController);
			if (resultadoPeticion != null) {
				switch (resultadoPeticion.first) {
				case ACTUALIZAR_CLAVE:
					pendingKey = resultadoPeticion.second;
					break;
				case NINGUNA:
					updateNewsSwitch(NewsSetting.todas);
					notificationController.setNewsSubscription(NewsSetting.todas);
					break;
				default:
					break;
				}
			}
			break;
		case PREGUNTA_HABILITAR_ALERTAS:
			// solicitar al servidor habilitar las notificaciones
			if (RegistroHelper.estaRegistrado(metroActivity)) {
				notificationController.enableAlerts();
			} else {
				// seguir con el toggle
				toggleAlertsEnabled();
			}
			break;
		case PREGUNTA_DESHABILITAR_ALERTAS:
			// enviar solicitud de deshabilitar notificaciones
			if (RegistroHelper.estaRegistrado(metroActivity)) {
				notificationController.disableAlerts();
			} else {
				// seguir con el toggle
				toggleAlertsEnabled();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Muestra un diálogo de confirmación con la pregunta pendiente
	 */
	private void showConfirmDialog() {
		// All questions share one title. Answers come back through onFragmentShown or
		// onFragmentHidden on this fragment.
		DialogosAlerta.mostrarDialogoSimple(metroActivity,
				ConfirmDialogFragment.ButtonMode.BOTON_OK_CANCEL,
				getString(R.string.mis_alertas_desactivacion_titulo),
				getString(pendingQuestion.textResId), this);
	}

	/**
	 * Pregunta si se desea recibir noticias
	 */
	private void showNewsQuestion() {
		pendingQuestion = Question.PREGUNTA_RECEPCION_NOTICIAS;
		showConfirmDialog();
	}

	/**
	 * Pregunta si se desean habilitar las notificaciones
	 */
	private void askEnableAlerts() {
		pendingQuestion = Question.PREGUNTA_HABILITAR_ALERTAS;
		showConfirmDialog();
	}

	/**
	 * Pregunta si se desean deshabilitar las notificaciones
	 */
	private void askDisableAlerts() {
		pendingQuestion = Question.PREGUNTA_DESHABILITAR_ALERTAS;
		showConfirmDialog();
	}

	/**
	 * Muestra un mensaje informativo con un único botón de aceptar
	 */
	private void showInfoDialog() {
		// The null callback means nothing reacts when this dialog is closed.
		DialogosAlerta.mostrarDialogoSimple(metroActivity,
				ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK,
				getString(R.string.mis_alertas_desactivacion_titulo),
				getString(R.string.mis_alertas_desactivacion_suscribete_desc), null);
	}

	/**
	 * Vuelve a actualizar la visibilidad de todos los controles y controles con posible visibilidad
	 * variable
	 */
	private void refreshAll() {
		refreshAdapter();
		applyVisibility(alertIcon);
		applyVisibility(newsSwitch);
		updateAlertsContainer();
		updateAlertsSwitch();
	}

	/**
	 * Actualiza la visibilidad del contenedor de todos los controles de usuario
	 */
	private void updateAlertsContainer() {
		if (this.alertsContainer != null) {
			if (alertsEnabled) {
				ViewUtils.setVisible(alertsContainer, true);
			} else {
				ViewUtils.setVisible(alertsContainer, false);
			}
		}
	}

	/**
	 * Sincroniza el interruptor de notificaciones con el estado actual
	 */
	private void updateAlertsSwitch() {
		alertsSwitch.setChecked(alertsEnabled);
	}

	/**
	 * Invierte el estado de las notificaciones, lo guarda en las preferencias y actualiza los
	 * controles de la pantalla
	 */
	private void toggleAlertsEnabled() {
		// The new value is saved in the same "true"/"false" form that onViewCreated reads.
		alertsEnabled = !alertsEnabled;
		Preferences.putString(metroActivity, "alertas_habilitadas", String.valueOf(alertsEnabled));

		// volver a actualizar la visibilidad
		refreshAll();
	}

	/** quita del listado las alertas seleccionadas */
	private void resetAlertsView(View view) {
		// todas aquellas alertas que se deben mostrar son aquellas que no han sido seleccionadas
		this.alertas = collectUnselectedAlerts();
		// collectUnselectedAlerts reads selectedAlerts, so the selection is cleared only after the
		// new list is built.
		setupAdapter(view);

		// reiniciar icono de alertas
		alertIcon.setImageResource(R.drawable.ic_img_sin_alertas);
		this.selectedAlerts = null;
	}

	/**
	 * Guarda el modo de configuración de recepción de noticias y actualiza la configuración del
	 * switch correspondiente
	 */
	private void saveNewsSetting() {
		// guardar en preferencia del sistema
		Preferences.putString(metroActivity,
				"noticias", this.newsSetting.name());

		// actualizar el switch
		updateNewsSwitch(this.newsSetting);
	}

	/**
	 * Actualiza el switch de noticias según el modo indicado
	 */
	private void updateNewsSwitch(NewsSetting news) {
		// A null mode, meaning the user was never asked or never answered, shows the switch off.
		if (news != null) {
			switch (news) {
			case ninguna:
				newsSwitch.setChecked(false);
				break;
			case todas:
				newsSwitch.setChecked(true);
				break;
			default:
				break;
			}
		} else {
			newsSwitch.setChecked(false);
		}
	}

	/** controla la visibilidad de cada uno de los controles con posible control variable */
	private void applyVisibility(View view) {
		if (alertsEnabled) {
			ViewUtils.setVisible(view, true);
		} else {
			ViewUtils.setVisible(view, false);
		}
	}

	/**
	 * The insets become margins on the page root. Returning CONSUMED stops them from reaching
	 * child views, which would otherwise pad a second time.
	 */
	private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
		Insets padding = insets.getInsets(WindowInsetsCompat.Type
				.systemBars());
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		layoutParams.bottomMargin = padding.bottom;
		layoutParams.topMargin = padding.top;
		layoutParams.rightMargin = padding.right;
		layoutParams.leftMargin = padding.left;
		view.setLayoutParams(layoutParams);
		return WindowInsetsCompat.CONSUMED;
	}

	/**
	 * Recupera todas aquellas alertas que no han sido seleccionadas por el usuario. Las alertas
	 * seleccionadas se eliminan de las preferencias.
	 *
	 * @return un listado con todas aquellas alertas que no han sido seleccionadas por el usuario
	 */
	private List collectUnselectedAlerts() {
		List list = new ArrayList();
		// With no recorded selection the result is an empty list, not the full list.
		if (this.selectedAlerts != null) {
			for (int i = 0; i < this.alertas.size(); i++) {
				Alerta alerta = (Alerta) this.alertas.get(i);
				if (this.selectedAlerts.contains(i)) {
					// Only the local preference entry is removed here. The server deletion was
					// already confirmed by BAJA_ALERTA_OK.
					Preferences.remove(AlertSerializer.toKey(alerta),
							metroActivity);
				} else {
					list.add(alerta);
				}
			}
		}
		return list;
	}

	/**
	 * Muestra un mensaje a través de <code>Toast</code> dependiendo del resultado de la operación
	 * que ha sido dada como respuesta del servidor.
	 */
	private void showResultMessage(ServerOperationResult result) {
		// This assumes getTipoResultado() is non-null, which the BORRAR_ALERTAS branch checks
		// before calling. A messageId of 0 or less falls back to the generic error text.
		if (result.getTipoResultado().messageId > 0) {
			Toast.makeText(metroActivity, metroActivity.getString((result.getTipoResultado().messageId)),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(metroActivity, metroActivity.getString(R.string.error_operacion_server),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Actualiza el texto del listener y, si no hay alertas definidas, muestra un mensaje
	 * informativo
	 */
	private void showNoAlertsDialog() {
		if (this.listener != null) {
			this.listener.onIndexedItem(R.string.empty_text, null);
		}

		// The info dialog appears only when no alerts exist. With alerts but no selection, only
		// the title is reset.
		if (!hasAlerts()) {
			showInfoDialog();
		}
	}

	/**
	 * Determina si existen o no alertas previamente definidas para su listado
	 */
	private boolean hasAlerts() {
		return this.alertas != null && this.alertas.size() > 0;
	}

	/**
	 * Configura el icono que borra las alertas seleccionadas
	 */
	private void setupIcon(View view) {

		alertIcon = (ImageView) view.findViewById(R.id.alertas_item_icon);

		alertIcon.setClickable(true);
		alertIcon.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (alertsAdapter != null) {
					if (alertsAdapter.hasSelection()) {
						sendSelectedAlerts();
					} else {
						// no hay alertas seleccionadas
						showNoAlertsDialog();
					}
				}
			}
		});

		// icono inicial de sin alertas
		alertIcon.setImageResource(R.drawable.ic_img_sin_alertas);
		// controlar su visibilidad
		applyVisibility(alertIcon);
	}

	@Override public void onTextResult(String value) {
		// A null or empty identifier stores nothing and shows the error instead.
		if (!TextUtils.isEmpty(value)) {
			// guardar el identificador y solicitar la recepción de noticias
			RegistroHelper.guardarIdUsuario(metroActivity, value);
			updateNewsSwitch(NewsSetting.todas);
			notificationController.setNewsSubscription(NewsSetting.todas);
		} else {
			Toast.makeText(metroActivity, metroActivity.getString(R.string.error_operacion_server),
					Toast.LENGTH_SHORT).show();
		}
	}
}
