/*
 * Shows the details of one notice: the notice has to be set through newInstance or setNotice
 * before onViewCreated runs, and if it is null the layout stays as inflated. onViewCreated first
 * fills the shared sections, then picks by notice type which containers to hide and which to fill,
 * and only then starts the attachment load. The attachment bitmap is decoded asynchronously and
 * comes back through onImageLoaded, which shows it and opens it with the zoom transition built in
 * onViewCreated. The bitmap is kept in a field so onDestroy can recycle it.
 */
package app.notices.ui;

import app.base.BaseMetroFragment;
import app.callbacks.ImageCallback;
import app.media.AttachmentUtils;
import app.media.DateUtils;
import app.media.ViewUtils;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Adjunto;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.red.estaciones.Ubicacion;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.ZoomTransition;

import java.io.File;
import java.util.Locale;

public class NoticeDetailFragment extends BaseMetroFragment implements ImageCallback {
    ZoomTransition shareHelper;

    private Aviso notice;
    private Bitmap image;

    private Animator animator;

    /**
     * Fills station, location type and line; only the ESTACIONES and MOBILIARIO branch calls it.
     * The location type text is upper-cased with the app's locale from LocaleManager, so casing
     * follows the app language rather than the device default.
     */
    private void bindLocation(View view) {
        TextView txtEstacion = view.findViewById(R.id.notice_station);
        TextView txtAmbito = view.findViewById(R.id.notice_location);
        TextView txtLinea = view.findViewById(R.id.notice_line);

        txtEstacion.setText(notice.getEstacion().getDescripcion());
        Ubicacion.TipoUbicacion tipoUbicacion = notice.getUbicacion().getTipoUbicacion();
        Locale current = LocaleManager.getLocale(metroActivity);
        String lineTypeText = getString(tipoUbicacion.idTextoTipoUbicacion).toUpperCase(current);
        txtAmbito.setText(lineTypeText);

        txtLinea.setText(ViewUtils.buildLineText(notice.getUbicacion().getLinea(), notice.getUbicacion().getDescripcion()));
    }

    /**
     * Used only for TRENES notices, whose station and line containers are hidden instead.
     */
    private void bindCarNumber(View view) {
        TextView txtCarNumber = view.findViewById(R.id.notice_car);
        txtCarNumber.setText(notice.getNumCoche());
    }

    /**
     * The date is always shown, while symptom, affected element, description and CEISE code each
     * hide their own container when the value is missing.
     */
    private void bindSections(View view) {
        bindSymptom(view);
        bindAffectedElement(view);
        bindDescription(view);
        bindDate(view);
        bindCeiseCode(view);
    }

    /**
     * With no attachment nothing changes and the container stays visible. With an attachment that
     * has no uri, no resolvable path, an unknown type or a non-image type, a toast is shown and
     * the container is hidden. Otherwise the file is decoded off the calling path and the result
     * arrives in onImageLoaded.
     */
    private void bindAttachment(View view) {
        Context context = metroActivity;
        if (notice.getAdjunto() != null) {
            if (notice.getAdjunto() == null || notice.getAdjunto().getUri() == null) {
                Toast.makeText(context, getResources().getString(R.string.not_loaded_photo), Toast.LENGTH_LONG).show();
                LinearLayout containerAttachments = view.findViewById(R.id.container_attachment);
                containerAttachments.setVisibility(View.GONE);
                return;
            }
            AttachmentUtils.FileType fileType = AttachmentUtils.getFileType(context, notice.getAdjunto().getUri());
            String filePath = AttachmentUtils.getFilePath(context, notice.getAdjunto().getUri());
            if (filePath == null || fileType == null || !AttachmentUtils.isImageType(fileType)) {
                Toast.makeText(context, getResources().getString(R.string.not_loaded_photo), Toast.LENGTH_LONG).show();
                LinearLayout containerAttachments = view.findViewById(R.id.container_attachment);
                containerAttachments.setVisibility(View.GONE);
                return;
            }

            // The sample size is derived from the file before decoding, and this fragment is
            // passed as the callback that receives the bitmap.
            int sampleSize = AttachmentUtils.calculateSampleSize(new File(filePath));
            AttachmentUtils.loadBitmapAsync(context, filePath, sampleSize, this);
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so either hides the whole CEISE
     * container.
     */
    private void bindCeiseCode(View view) {
        if (TextUtils.isEmpty(notice.getCodigoCEISE())) {
            LinearLayout containerCEISE = view.findViewById(R.id.container_ceise_code);
            containerCEISE.setVisibility(View.GONE);
            return;
        }

        TextView txtCode = view.findViewById(R.id.notice_ceise_code);
        txtCode.setText(notice.getCodigoCEISE());
    }

    private void bindDescription(View view) {
        if (TextUtils.isEmpty(notice.getDescripcion())) {
            LinearLayout containerDescription = view.findViewById(R.id.container_description);
            containerDescription.setVisibility(View.GONE);
            return;
        }

        TextView txtDescription = view.findViewById(R.id.notice_description);
        txtDescription.setText(notice.getDescripcion());
    }

    /**
     * The affected element carries a string resource id in idTexto, which is resolved here; a null
     * element hides its container.
     */
    private void bindAffectedElement(View view) {
        if (notice.getElementoAfectado() == null) {
            LinearLayout containerRelatedElement = view.findViewById(R.id.container_affected_element);
            containerRelatedElement.setVisibility(View.GONE);
            return;
        }

        TextView stateTextView = view.findViewById(R.id.notice_status);
        String stateText = getString(notice.getElementoAfectado().idTexto);
        stateTextView.setText(stateText);

    }

    /**
     * Converts the stored send date from the compact pattern to a day/month/four-digit-year
     * display form through DateUtils.
     */
    private void bindDate(View view) {
        // "ddMMyy_HH:mm"
        String dateFormated = DateUtils.reformatDate(notice.getFechaEnvio(), "ddMMyy_HH:mm", "dd/MM/yyyy HH:mm");

        TextView txtDate = view.findViewById(R.id.notice_date);
        txtDate.setText(dateFormated);
    }

    private void bindSymptom(View view) {
        if (notice.getSintoma() == null) {
            LinearLayout containerSymptom = view.findViewById(R.id.container_symptom);
            containerSymptom.setVisibility(View.GONE);
            return;
        }

        TextView stateTextView = view.findViewById(R.id.notice_symptom);
        String stateText = getString(notice.getSintoma().idTexto);
        stateTextView.setText(stateText);
    }

    // Applies the window insets as the view's padding
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        // Replaces the padding with the system bar insets rather than adding to the layout's own
        // padding, and returns the insets unchanged so they are not consumed here.
        Insets pad = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(pad.left, pad.top, pad.right, pad.bottom);

        return insets;
    }

    /**
     * The notice is held only in a field, so it is there when onViewCreated runs after this
     * fragment is attached.
     */
    public static NoticeDetailFragment newInstance(Aviso notice) {
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        fragment.setNotice(notice);
        return fragment;
    }

    /**
     * Train notices carry a car number instead of line, station and location, so those three
     * containers are hidden.
     */
    private void hideTrainViews(View view) {
        LinearLayout containerLine = view.findViewById(R.id.container_line);
        containerLine.setVisibility(View.GONE);

        LinearLayout containerStation = view.findViewById(R.id.container_station);
        containerStation.setVisibility(View.GONE);

        RelativeLayout containerLocation = view.findViewById(R.id.container_location);
        containerLocation.setVisibility(View.GONE);
    }

    /**
     * Station and furniture notices have no car number, so only the car container is hidden.
     */
    private void hideStationViews(View view) {
        LinearLayout containerCar = view.findViewById(R.id.container_car);
        containerCar.setVisibility(View.GONE);
    }

    /**
     * Guards against a missing bitmap and against recycling twice.
     */
    private void recycleImage() {
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // The bitmap is stored even when the view is gone so onDestroy can still recycle it; it is
        // shown only if it is non-null, not yet recycled and the view still exists.
        image = bitmap;
        if (image != null && !image.isRecycled() && getView() != null) {
            ImageButton btnShare = getView().findViewById(R.id.notice_image);
            btnShare.setImageBitmap(image);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // shareHelper is created in onViewCreated before bindAttachment starts the
                    // load, so it is set by the time this click can happen.
                    shareHelper.zoomIn(btnShare, image);
                }
            });
        }
    }

    @Override
    public void onAdjuntoLoaded(Aviso aviso, Adjunto adjunto) {
        // No es necesario el uso de este método en esta clase, por lo que se deja vacio
    }

    @Override
    public void onFileReady(File file) {

    }

    // BaseFragment

    @Override
    public String getTagEstadistica() {
        return "Consulta_Info_Aviso";
    }

    public void setNotice(Aviso notice) {
        this.notice = notice;
    }

    // Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice_detail, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is released when the fragment is destroyed, not when its view is, so it lives
        // across view recreation.
        recycleImage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);

        // The inset padding goes on the scroll container, not the root view.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.scroll), (v, insets) -> applyInsets(v, insets));

        // Built before any binding, from the inflated view and the zoom container and expanded
        // image ids that onImageLoaded's click uses.
        shareHelper = new ZoomTransition(animator, 500, view, R.id.container_zoom, R.id.expanded_image);

        if (notice != null) {
            bindSections(view);
            // ESTACIONES and MOBILIARIO share one branch; any other type gets only the shared
            // sections.
            switch (notice.getTipoAviso()) {
                case ESTACIONES:
                case MOBILIARIO:
                    hideStationViews(view);
                    bindLocation(view);
                    break;

                case TRENES:
                    hideTrainViews(view);
                    bindCarNumber(view);
                    break;

                default:
                    break;
            }

            // Runs last, so a failed attachment only hides its own container after the rest is
            // filled.
            bindAttachment(view);
        }
    }

}
