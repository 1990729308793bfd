package app.notices.ui;

import app.analytics.TrackerHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;

/**
 * Dialog that shows the attachment layout. The activity comes through newInstance or setActivity,
 * or from the hosting activity when the fragment is recreated, and is needed when onCreateDialog
 * runs, because the builder, the inflater and the screen report all use it.
 */
public class AttachmentDialogFragment extends DialogFragment {
    private View dialogView;

    private EltaRaActivity activity;

    public static AttachmentDialogFragment newInstance(EltaRaActivity activity) {
        AttachmentDialogFragment dialog = new AttachmentDialogFragment();
        dialog.setActivity(activity);
        return dialog;
    }

    public void setActivity(EltaRaActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (activity == null && getActivity() instanceof EltaRaActivity) {
            activity = (EltaRaActivity) getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The null root means the dialog supplies the parent when the builder adds this view.
        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_adjuntar, null);// crea el dialog a partir del layout XML
        builder.setView(dialogView);

        // Reported each time the dialog is created, not only the first time it is shown.
        TrackerHelper.reportScreen(activity.getLocationManager(), this.getClass().getSimpleName(), "Adjuntar_Archivo_Aviso");

        return builder.create();
    }
}
