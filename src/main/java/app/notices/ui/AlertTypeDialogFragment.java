package app.notices.ui;

import app.analytics.TrackerHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;

/**
 * Ventana de selección de temática
 */
public class AlertTypeDialogFragment extends DialogFragment {

    /**
     * Set through newInstance and not restored; a recreated fragment takes it from its host.
     * onCreateDialog needs it for the builder context, the inflater and the location manager.
     */
    private EltaRaActivity activity;

    public static AlertTypeDialogFragment newInstance(EltaRaActivity activity) {
        AlertTypeDialogFragment fragment = new AlertTypeDialogFragment();
        fragment.setActivity(activity);
        return fragment;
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
        builder.setView(activity.getLayoutInflater().inflate(R.layout.listview_avisos, null));

        // The screen is reported every time the dialog is built.
        TrackerHelper.reportScreen(activity.getLocationManager(), this.getClass().getSimpleName(), "Seleccionar_Tipo_Aviso");// Mandamos anlytics

        return builder.create();
    }

}
