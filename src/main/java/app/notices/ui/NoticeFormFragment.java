/*
 * Shows the details form for an aviso that already has a type and, unless it is a train notice, a
 * station and location, then sends it. onViewCreated runs setup steps that read aviso to show or
 * hide the train, symptom, element and photo sections, and the spinner listener writes the chosen
 * element and symptom straight into aviso. Sending first goes through device registration in
 * RegistroHelper, which either proceeds at once or continues later through onNotification or
 * onTextResult, each of which can end in sendAviso. sendAviso validates by notice type, then sends
 * at once, loads the attachment first, or saves the notice for later when there is no network, and
 * goes back home.
 */
package app.notices.ui;

import app.base.BaseMetroFragment;
import app.base.ConfirmDialogFragment;

import app.callbacks.ImageCallback;
import app.callbacks.NotificationCallback;
import app.callbacks.TextCallback;

import app.media.AttachmentUtils;
import app.media.AttachmentUtils.FileType;
import app.media.DateUtils;
import app.media.ViewUtils;

import app.ui.spinners.StationSpinnerAdapter;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Adjunto;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.avisos.Aviso.TipoAviso;
import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;
import es.eltara.metroandroid.notificaciones.ServerOperationResult;
import es.eltara.metroandroid.notificaciones.ServerOperationResult.ResultCode;
import es.eltara.metroandroid.notificaciones.ServerRequestSender;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.AvisoManager.ElementType;
import es.eltara.metroandroid.servicios.AvisoManager.IncidentType;
import es.eltara.metroandroid.servicios.DialogosAlerta;
import es.eltara.metroandroid.servicios.FragmentNavigator;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.servicios.ZoomTransition;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment para la recogida de información de un aviso
 */
public class NoticeFormFragment extends BaseMetroFragment implements AdapterView.OnItemSelectedListener, ImageCallback, TextCallback, NotificationCallback {

	private LinearLayout elementoLayout, sintomaLayout, trenLayout;
	private Spinner elementoSpinner;
	private TextView elementoAfectadoText;
	private ImageButton photoButton;

	private Aviso aviso;

	private EditText numCocheInput, descripcionInput;

	/**
	 * Both photo click handlers use this to zoom the preview into the photo_fullscreen view.
	 */
	ZoomTransition imageZoomer;

	/**
	 * Local store for a notice that can't be sent because there is no network.
	 */
	private AvisoManager avisoStore;
	/**
	 * Preview decoded in onImageLoaded. recyclePhoto frees it before the form is left, so it must
	 * not be drawn after that.
	 */
	private Bitmap photoBitmap;

	/**
	 * Value returned by registration when the key needs updating; onNotification stores it once
	 * the token update succeeds.
	 */
	private String
		pendingToken;

	private Animator loadingAnimator;

	/**
	 * The form writes its answers straight into this aviso. It must be set before the view is
	 * created, because every setup step reads it; a fragment rebuilt by the system pops itself.
	 */
	public static NoticeFormFragment newInstance(Aviso aviso){
		NoticeFormFragment fragment = new NoticeFormFragment();
		fragment.setAviso(aviso);
		return fragment;
	}

	public NoticeFormFragment() {
	}

	@Override
	public String getTagEstadistica() {
		return "Nuevo_Aviso_Datos";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nuevo_aviso, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (aviso == null) {
			// A fragment rebuilt by the system has no notice to fill in, so it leaves the screen.
			metroActivity.getSupportFragmentManager().popBackStack();
			return;
		}

		avisoStore = metroActivity.getAvisosManager();
		// Created here, before setupPhotoPreview, because it needs the root view to find
		// main_content and photo_fullscreen, and the photo handlers call it.
		imageZoomer= new ZoomTransition(loadingAnimator, 500, view, R.id.main_content, R.id.photo_fullscreen);

		setupTypeSpecificInfo(view);
		setupTrenCoche(view);
		setupDescripcionInput(view);

		setupSintomaSpinner(view);
		setupTypeSpecificViews(view);
		setupPhotoPreview(view);
		setupButtons(view);
	}

	/**
	 * Train notices carry no station or location, so the location blocks are hidden. Every other
	 * type reads aviso's station and location, which must be non-null at this point.
	 */
	private void setupTypeSpecificInfo(View view){
		if(aviso.getTipoAviso() == TipoAviso.TRENES){
			hideTrenFields(view);
		}else{
			bindLocationInfo(view);
		}
	}

	private void hideTrenFields(View view){
		((LinearLayout) view.findViewById(R.id.datos_ubicacion)).setVisibility(View.GONE);
		((LinearLayout) view.findViewById(R.id.datos_avisotren)).setVisibility(View.GONE);

		((RelativeLayout) view.findViewById(R.id.info_ubicacion)).setVisibility(View.GONE);
	}

	/**
	 * Shows the station name, the location type's label in upper case using the app's locale, and
	 * a line text built from the location's line and description.
	 */
	private void bindLocationInfo(View view){
		TextView nombreEstacion  = (TextView) view.findViewById(R.id.aviso_estacion);
		TextView textoUbicacion  = (TextView) view.findViewById(R.id.aviso_ubicacion);
		TextView textoLinea = (TextView) view.findViewById(R.id.aviso_linea);

		nombreEstacion.setText(aviso.getEstacion().getDescripcion());

		Ubicacion.TipoUbicacion ubiq = aviso.getUbicacion().getTipoUbicacion();
		Locale locale = LocaleManager.getLocale(metroActivity);
		textoUbicacion.setText(getString(ubiq.idTextoTipoUbicacion).toUpperCase(locale));

		textoLinea.setText(ViewUtils.buildLineText(
			aviso.getUbicacion().getLinea(),
			aviso.getUbicacion().getDescripcion()
		));
	}

	/**
	 * Only opens an informational dialog with an OK button; aviso is not changed.
	 */
	private void setupReportButton(View view) {
		Button safetyBtn = (Button) view.findViewById(R.id.btn_safety);
		safetyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String title = metroActivity.getResources().getString(R.string.avisos_seguridad_info);
				String message = metroActivity.getResources().getString(R.string.avisos_seguridad_aviso);

				DialogosAlerta.mostrarDialogoSimple(metroActivity, ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK, message, title, null);
			}
		});
	}

	/**
	 * An image attachment with a file path is decoded in the background at a sample size computed
	 * from the file and arrives in onImageLoaded. Without a path it is shown straight from its Uri
	 * and decoded in full only when tapped. An attachment whose file type can't be found gets an
	 * error toast, a non-image type or a null Uri leaves the preview empty, and no attachment at
	 * all hides the photo row.
	 */
	public void setupPhotoPreview(View view) {
		photoButton = (ImageButton) view.findViewById(R.id.aviso_photo);
		if (aviso.getAdjunto() != null) {
			Uri imagenUri = aviso.getAdjunto().getUri();
			if (imagenUri != null) {
				FileType fileType = AttachmentUtils.getFileType(metroActivity, aviso.getAdjunto().getUri());
				if(fileType != null) {
					if (AttachmentUtils.isImageType(fileType)) {
						String filePath = AttachmentUtils.getFilePath(metroActivity, aviso.getAdjunto().getUri());
						if (filePath != null) {
							int sampleSize = AttachmentUtils.calculateSampleSize(new File(filePath));
							AttachmentUtils.loadBitmapAsync(metroActivity, filePath, sampleSize, this);
						} else {
							photoButton = (ImageButton) view.findViewById(R.id.aviso_photo);
							photoButton.setImageURI(aviso.getAdjunto().getUri());
							photoButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										// Decodes the whole stream again on each tap; a missing
										// file only logs the stack trace.
										imageZoomer.zoomIn(photoButton, AttachmentUtils.decodeBitmap(getContext().getContentResolver().openInputStream(aviso.getAdjunto().getUri())));
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}else{
					Toast.makeText(metroActivity, getResources().getString(R.string.error_tipo_img), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			LinearLayout avisoPhotoLayout = (LinearLayout) view.findViewById(R.id.aviso_photo_layout);
			avisoPhotoLayout.setVisibility(View.GONE);
		}
	}

	private void setupDescripcionInput(View view) {
		descripcionInput = (EditText) view.findViewById(R.id.aviso_descripcion);
		descripcionInput.setText(aviso.getDescripcion());
	}

	/**
	 * The car-number field appears only for train notices and is prefilled only when a non-empty
	 * number is already stored. The safety button is wired here for every notice type.
	 */
	private void setupTrenCoche(View view) {
		trenLayout = (LinearLayout) view.findViewById(R.id.tren_coche_layout);
		numCocheInput = (EditText) view.findViewById(R.id.aviso_numero_coche);

		if (aviso != null && aviso.getTipoAviso() == TipoAviso.TRENES) {
			trenLayout.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(aviso.getNumCoche())) {
				numCocheInput.setText(aviso.getNumCoche());
			}
		} else {
			trenLayout.setVisibility(View.GONE);
		}

		setupReportButton(view);
	}

	/**
	 * A nonzero array resource from getLayoutForUbicacion gets the element spinner. Otherwise, a
	 * station notice at a staircase hides the element row and clears the element, a furniture
	 * notice at a staircase or lift fixes the element to CARTEL_INFORMACION with a plain label,
	 * and any other case leaves the row as laid out.
	 */
	private void setupTypeSpecificViews(View view) {
		elementoLayout = (LinearLayout) view.findViewById(R.id.elemento_layout);
		elementoSpinner = (Spinner) view.findViewById(R.id.aviso_elemento_spinner);
		elementoAfectadoText = (TextView) view.findViewById(R.id.elemento_afectado_text);

		int layoutResId = getLayoutForUbicacion();
		if (layoutResId != 0) {
			setupElementoSpinner(layoutResId);
		} else {
			switch (aviso.getTipoAviso()) {
				case TRENES:
					break;
				case ESTACIONES:
					switch (aviso.getUbicacion().getTipoUbicacion()) {
						case ESCALERA:
							hideElementoSelector();
							break;
						default:
							break;
					}

					break;
				case MOBILIARIO:
					switch (aviso.getUbicacion().getTipoUbicacion()) {
						case ESCALERA:
						case ASCENSOR:
							showElementoAfectado(ElementType.CARTEL_INFORMACION);
							break;
						default:
							break;
					}

					break;
			}
		}
	}

	/**
	 * Furniture notices have no symptom, so their row is hidden. Other types get the list from
	 * aviso_sintomas, and a symptom already on aviso is selected again by matching its label text.
	 */
	private void setupSintomaSpinner(View view) {
		sintomaLayout = (LinearLayout) view.findViewById(R.id.sintoma_layout);

		if (aviso.getTipoAviso() != TipoAviso.MOBILIARIO) {
			Spinner sintomaSpinner = (Spinner) view.findViewById(R.id.aviso_sintoma_spinner);

			StationSpinnerAdapter sintomaAdapter = new StationSpinnerAdapter(metroActivity, R.array.aviso_sintomas, R.layout.spinner_item);
			sintomaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sintomaSpinner.setAdapter(sintomaAdapter);
			sintomaSpinner.setOnItemSelectedListener(this);

			if (aviso.getSintoma() != null) {
				selectSpinnerItem(sintomaSpinner, sintomaAdapter, metroActivity.getString(aviso.getSintoma().idTexto));
			}
		} else {
			sintomaLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Matches on exact label text, and the first match wins. For example, labels A, B, C with the
	 * name B select position 1. An empty name or no match leaves the spinner's current selection
	 * unchanged.
	 */
	private void selectSpinnerItem(Spinner spinner, StationSpinnerAdapter adapter, String itemName) {
		if (!TextUtils.isEmpty(itemName)) {
			int selectedItem = -1;
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).equals(itemName)) {
					selectedItem = i;
					break;
				}
			}

			if (selectedItem > -1) {
				spinner.setSelection(selectedItem);
			}
		}
	}

	private void setupButtons(View view) {
		// Keeps the send bar above the system bars by giving it a bottom margin equal to their
		// bottom inset.
		ViewCompat.setOnApplyWindowInsetsListener(
			view.findViewById(R.id.envio_layout),
			(NoticeFormFragment::applyBottomMargin));

		Button atrasBtn = (Button) view.findViewById(R.id.ficha_atras_btn);
		atrasBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Fields are copied only when non-empty, so clearing one keeps the value aviso
				// already had. The aviso is then kept on the activity before going back to
				// location selection, or to the type choice for a train notice, which has no location.
				if (!TextUtils.isEmpty(descripcionInput.getText().toString())) {
					aviso.setDescripcion(descripcionInput.getText().toString());
				}
				if (aviso.getTipoAviso() == TipoAviso.TRENES
					&& !TextUtils.isEmpty(numCocheInput.getText().toString())) {
					aviso.setNumCoche(numCocheInput.getText().toString());
				}

				metroActivity.setAvisoPendiente(aviso);

				// Frees the preview bitmap before the form is left.
				recyclePhoto();

				if(listener != null){
					listener.onIndexedItem(aviso.getTipoAviso() == TipoAviso.TRENES ? R.string.action_nuevo_aviso : R.string.seleccion_ubicacion, aviso);
				}
			}
		});

		Button adjuntarBtn = (Button) view.findViewById(R.id.aviso_adjuntar_btn);
		adjuntarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The activity attaches the chosen file to this aviso and shows the form again.
				metroActivity.setAvisoPendiente(aviso);

				if(listener != null){
					// The payload is null because the activity works from the pending aviso set
					// just above.
					listener.onIndexedItem(R.string.pref_archivo, null);
				}
			}
		});

		Button enviarBtn = (Button) view.findViewById(R.id.ficha_enviar_btn);
		enviarBtn.setOnClickListener((View v) -> { checkLoginThenSend(v); });
	}

	/**
	 * Sets the bottom margin to the system bars' bottom inset. For example, a 48-pixel navigation
	 * bar gives a 48-pixel margin. The insets are returned as received, so they are passed on
	 * unchanged.
	 */
	private static WindowInsetsCompat applyBottomMargin(View v, WindowInsetsCompat insetsCompat){
		Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		mlp.bottomMargin = insets.bottom;
		v.setLayoutParams(mlp);
		return insetsCompat;
	}

	/**
	 * Does nothing when there is no listener. NINGUNA sends at once. ACTUALIZAR_CLAVE keeps the
	 * returned value for onNotification, which sends once the token update succeeds. A null state
	 * or any other state sends nothing from here, and any exception is only logged.
	 */
	private void checkLoginThenSend(View v) {
		if (listener != null) {
			try {
				Pair<RegistroHelper.EstadoRegistro, String> estado = RegistroHelper.registrarDispositivo(metroActivity, this, new ServerRequestSender(metroActivity, this));

				if (estado != null) {

					switch(estado.first){
						case NINGUNA:
							sendAviso();
							break;
						case ACTUALIZAR_CLAVE:
							pendingToken = estado.second;
							break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendAviso() {
		// Invalid input stops here after the validator's toast, and the form stays open as it is.
		if (validateByType()) {
			if (!TextUtils.isEmpty(descripcionInput.getText().toString())) {
				aviso.setDescripcion(descripcionInput.getText().toString());
			}

			if (aviso.getTipoAviso() == TipoAviso.TRENES
				&& !TextUtils.isEmpty(numCocheInput.getText().toString())) {
				aviso.setNumCoche(numCocheInput.getText().toString());
			}

			// The timestamp is set on every send attempt, and set again in onAdjuntoLoaded once
			// the attachment is ready.
			aviso.setFechaEnvio(DateUtils.formatNow("ddMMyy_HH:mm"));

			// The attachment is loaded again from its Uri below, not from this preview bitmap, so
			// the bitmap can be freed first.
			recyclePhoto();

			// Kept on the activity, which stores it if the send fails.
			metroActivity.setAvisoPendiente(aviso);

			// With an attachment, the send moves to onAdjuntoLoaded. If the attachment has no Uri,
			// only a toast is shown, and the screen still goes home below.
			if (aviso.getAdjunto() != null) {
				if (aviso.getAdjunto().getUri() != null) {
					AttachmentUtils.loadAttachmentAsync(metroActivity, aviso, aviso.getAdjunto().getUri(), NoticeFormFragment.this);
				} else {
					Toast.makeText(metroActivity, getString(R.string.error_adjunto_no_disponible), Toast.LENGTH_LONG).show();
				}
			} else {
				// Without network, the network listener is registered and the notice is saved. The
				// containsAviso check means repeated attempts don't store it twice.
				if (ConnectionUtils.isNetworkAvailable(metroActivity)) {
					List<Aviso> avisos = new ArrayList<Aviso>();
					avisos.add(aviso);

					AvisoManager.notifyAvisos(metroActivity, metroActivity, avisos, true);
				} else {
					metroActivity.registerNetworkListener();
					Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_guardado), Toast.LENGTH_LONG).show();

					if (!avisoStore.containsAviso(aviso)) {
						avisoStore.saveAviso(aviso);
					}
				}
			}

			// Reached on every valid send, before any background attachment load or upload has
			// finished.
			FragmentNavigator.resetToHome(metroActivity);
		}
	}

	/**
	 * Does nothing once the bitmap is recycled. Clearing the button stops it from drawing a
	 * recycled bitmap.
	 */
	private void recyclePhoto() {
		if(photoBitmap != null && !photoBitmap.isRecycled()){
			photoBitmap.recycle();
			photoButton.setImageBitmap(null);
		}
	}

	/**
	 * Chooses the validator by notice type; a null aviso or an unmatched type passes. Each
	 * validator stops at the first rule that fails and shows a single toast.
	 */
	private boolean validateByType() {
		if (aviso != null) {
			switch (aviso.getTipoAviso()) {
				case ESTACIONES:
					return validateEstaciones();
				case MOBILIARIO:
					return validateMobiliario();
				case TRENES:
					return validateTrenes();
			}
		}

		return true;
	}

	/**
	 * Requires a symptom and a description of at most 128 characters; an empty description is
	 * allowed. For example, 129 characters fail and 128 pass.
	 */
	private boolean validateEstaciones(boolean retorno) {
		if (aviso != null) {
			if (aviso.getSintoma() == null) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_sintoma_no_informado), Toast.LENGTH_LONG).show();
			} else if (!TextUtils.isEmpty(descripcionInput.getText()) && descripcionInput.getText().length() > 128) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_texto_maximos_carac), Toast.LENGTH_LONG).show();
			}
		}

		return retorno;
	}

	private boolean validateEstaciones() {
		return validateEstaciones(true);
	}

	private boolean validateMobiliario() {
		return validateMobiliario(true);
	}

	/**
	 * A furniture notice must have an element, a non-empty description of at most 128 characters,
	 * and an attachment. They are checked in that order, so only the first missing item is
	 * reported.
	 */
	private boolean validateMobiliario(boolean retorno) {
		if (aviso != null) {
			if (aviso.getElementoAfectado() == null) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_error_elemento_no_informado), Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(descripcionInput.getText())) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_error_no_informado), Toast.LENGTH_LONG).show();
			} else if (!TextUtils.isEmpty(descripcionInput.getText()) && descripcionInput.getText().length() > 128) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_texto_maximos_carac), Toast.LENGTH_LONG).show();
			} else if (aviso.getAdjunto() == null) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_no_adjunto_error), Toast.LENGTH_LONG).show();
			}
		}

		return retorno;
	}

	/**
	 * A train notice needs a symptom and a car number of at least three characters, all digits,
	 * and its description is limited to 128 characters. For example, 12 fails as too short, 12A
	 * fails for the letter, and 123 passes.
	 */
	private boolean validateTrenes(boolean retorno) {
		if (aviso != null) {
			if (aviso.getSintoma() == null) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_sintoma_no_informado), Toast.LENGTH_LONG).show();
			} else if (numCocheInput == null) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_numcoche_no_informado), Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(numCocheInput.getText())) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_numcoche_no_informado), Toast.LENGTH_LONG).show();
			} else if (numCocheInput.getText().length() < 3 || !TextUtils.isDigitsOnly(numCocheInput.getText())) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_error_numcoche), Toast.LENGTH_LONG).show();
			} else if (!TextUtils.isEmpty(descripcionInput.getText()) && descripcionInput.getText().length() > 128) {
				retorno = false;
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_texto_maximos_carac), Toast.LENGTH_LONG).show();
			}
		}

		return retorno;
	}

	private boolean validateTrenes() {
		return validateTrenes(true);
	}

	/**
	 * The spinner replaces the fixed label. An element already on aviso is selected again by its
	 * label text.
	 */
	private void setupElementoSpinner(int spinnerId) {
		elementoAfectadoText.setVisibility(View.GONE);

		StationSpinnerAdapter adapter = new StationSpinnerAdapter(metroActivity, spinnerId, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		elementoSpinner.setAdapter(adapter);
		elementoSpinner.setOnItemSelectedListener(this);

		if (aviso.getElementoAfectado() != null) {
			selectSpinnerItem(elementoSpinner, adapter, metroActivity.getString(aviso.getElementoAfectado().idTexto));
		}
	}

	/**
	 * Used where only one element fits. It hides the spinner, shows that element's label and
	 * stores the element on aviso, so validateMobiliario finds it set.
	 */
	private void showElementoAfectado(ElementType element) {
		elementoSpinner.setVisibility(View.GONE);

		elementoAfectadoText.setText(metroActivity.getString(element.idTexto));
		aviso.setElementoAfectado(element);
	}

	/**
	 * Hides the whole element row and clears the element, so a value set on an earlier visit
	 * doesn't stay.
	 */
	private void hideElementoSelector() {
		elementoLayout.setVisibility(View.GONE);

		aviso.setElementoAfectado(null);
	}

	/**
	 * Maps the notice type and location to an array resource of element labels. 0 means there is
	 * no list, for example a furniture notice at ASCENSOR or any station or furniture location not
	 * listed. Train notices always get the train list, whatever the location.
	 */
	private int getLayoutForUbicacion() {
		int spinnerId = 0;
		switch (aviso.getTipoAviso()) {
			case ESTACIONES:
				switch (aviso.getUbicacion().getTipoUbicacion()) {
					case ACCESO:
						spinnerId = R.array.spinner_elementos_acceso_item;
						break;
					case ANDEN:
						spinnerId = R.array.spinner_elementos_via_item;
						break;
					case ASCENSOR:
						spinnerId = R.array.spinner_elementos_ascensor_item;
						break;
					case PASILLO:
						spinnerId = R.array.spinner_elementos_pasillo_item;
						break;
					case VESTIBULO:
						spinnerId = R.array.spinner_elementos_vestibulo_item;
						break;
				}

				break;
			case MOBILIARIO:
				switch (aviso.getUbicacion().getTipoUbicacion()) {
					case ACCESO:
						spinnerId = R.array.spinner_mobiliario_acceso_item;
						break;
					case ANDEN:
						spinnerId = R.array.spinner_mobiliario_via_item;
						break;
					case PASILLO:
						spinnerId = R.array.spinner_mobiliario_pasillo_item;
						break;
					case VESTIBULO:
						spinnerId = R.array.spinner_mobiliario_vestibulo_item;
						break;
				}

				break;
			case TRENES:
				spinnerId = R.array.spinner_elementos_tren_item;
				break;
		}

		return spinnerId;
	}

	public void setAviso(Aviso aviso) {
		this.aviso = aviso;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Labels are turned back into enum values by their text, so the spinner arrays must match
		// those texts. Both spinners share this listener and are told apart by view id.
		String selectedText = (String) parent.getItemAtPosition(pos);

		int viewId = parent.getId();
		if (viewId == R.id.aviso_elemento_spinner) {
			ElementType elementoAfectado = AvisoManager.findElementType(metroActivity, selectedText);
			aviso.setElementoAfectado(elementoAfectado);
		} else if (viewId == R.id.aviso_sintoma_spinner) {
			IncidentType sintoma = AvisoManager.findIncidentType(metroActivity, selectedText);
			aviso.setSintoma(sintoma);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Shows the missing-element message for either spinner.
		Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_error_elemento_no_informado), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onImageLoaded(Bitmap bitmap) {
		View view = getView();
		if (view == null) {
			return;
		}
		photoBitmap = bitmap;
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoButton = (ImageButton) view.findViewById(R.id.aviso_photo);
			photoButton.setImageBitmap(photoBitmap);
			photoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imageZoomer.zoomIn(photoButton, photoBitmap);
				}
			});
		}else{
			Toast.makeText(metroActivity, getResources().getString(R.string.error_tipo_img), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onFileReady(File file) {
	}

	@Override
	public void onNotification(ServerOperationResult result) {

		if (result != null && result.getTipoResultado() != null) {
			if (!RegistroHelper.mostrarErrorUsuario(metroActivity, result)) {
				if (result.getTipoResultado() == ResultCode.ACTUALIZAR_TOKEN_OK) {
					RegistroHelper.setRegistrationId(metroActivity, pendingToken);
					sendAviso();
				} else {
					Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_error_reg), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onTextResult(String text) {
		if (!TextUtils.isEmpty(text)) {
			RegistroHelper.guardarIdUsuario(metroActivity, text);
			sendAviso();
		} else {
			Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_error_reg), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAdjuntoLoaded(Aviso aviso, Adjunto adjunto) {
		FileType fileType = AttachmentUtils.getFileType(metroActivity, aviso.getAdjunto().getUri());

		if(AttachmentUtils.isImageType(fileType)) {

			aviso.setAdjunto(adjunto);
			aviso.setFechaEnvio(DateUtils.formatNow("ddMMyy_HH:mm"));

			if (ConnectionUtils.isNetworkAvailable(metroActivity)) {
				List<Aviso> avisos = new ArrayList<Aviso>();
				avisos.add(aviso);

				AvisoManager.notifyAvisos(metroActivity, metroActivity, avisos, true);
			} else {
				metroActivity.registerNetworkListener();
				Toast.makeText(metroActivity, metroActivity.getString(R.string.aviso_guardado), Toast.LENGTH_LONG).show();

				if (!avisoStore.containsAviso(aviso)) {
					avisoStore.saveAviso(aviso);
				}
			}
		}else{
			Toast.makeText(metroActivity, R.string.error_imagen_invalida, Toast.LENGTH_LONG).show();
		}
	}
}
