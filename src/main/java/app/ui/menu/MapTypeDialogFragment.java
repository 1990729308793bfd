package app.ui.menu;

import app.analytics.TrackerHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;

public class MapTypeDialogFragment extends DialogFragment {

    private EltaRaActivity activity;
    private View dialogView;

    /**
     * The activity is held only in a field and is not restored with the fragment; a recreated
     * fragment takes it from its host when the dialog is built.
     */
    public static MapTypeDialogFragment newInstance(EltaRaActivity activity) {
        MapTypeDialogFragment frag = new MapTypeDialogFragment();
        frag.setActivity(activity);
        return frag;
    }

    public void setActivity(EltaRaActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog retorno = null;
        if (activity == null && getActivity() instanceof EltaRaActivity) {
            activity = (EltaRaActivity) getActivity();
        }
        // With no activity, nothing is inflated or reported and a plain dialog is returned.
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            LayoutInflater inflater = activity.getLayoutInflater();
            dialogView = inflater.inflate(R.layout.dialog_tipo_mapa, null);

            builder.setView(dialogView);

            // The screen is reported every time the dialog is built, rebuilds included.
            TrackerHelper.reportScreen(activity.getLocationManager(), getClass()
                    .getSimpleName(), "Seleccionar_Tipo_Plano");

            retorno = builder.create();
        }

        return retorno != null ? retorno : super.onCreateDialog(savedInstanceState);
    }
}
