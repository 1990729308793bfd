/*
 * Builds the language-choice dialog. It inflates the language layout, preselects the radio button
 * for the stored language and reports the screen to analytics. The activity comes from newInstance
 * or, if that is absent, from the fragment's host. onCreateDialog needs one of the two.
 */
package app.ui.menu;

import app.analytics.TrackerHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.LocaleManager.Language;

public class LanguageDialogFragment extends DialogFragment {

    private EltaRaActivity activity;
    private View dialogView;

    /**
     * The activity is kept only in a field, not saved with the fragment. A fragment recreated by the
     * system takes it from its host when the dialog is created.
     */
    public static LanguageDialogFragment newInstance(EltaRaActivity activity) {
        LanguageDialogFragment frag = new LanguageDialogFragment();
        frag.setActivity(activity);
        return frag;
    }

    public void setActivity(EltaRaActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is filled only when it is empty, so an activity passed through newInstance
        // takes priority over the host. A host of another type leaves the field null.
        if (activity == null && getActivity() instanceof EltaRaActivity) {
            activity = (EltaRaActivity) getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because setView hands the view to the dialog's own container.
        dialogView = inflater.inflate(R.layout.dialog_language, null);

        builder.setView(dialogView);

        RadioGroup group = (RadioGroup) dialogView.findViewById(R.id.radio_grupo_idioma);
        Language lang = LocaleManager.loadLanguage(activity);
        // check takes a view id, so the stored Language's stringResId is used as the id of the
        // radio button to select.
        group.check(lang.stringResId);

        TrackerHelper.reportScreen(activity.getLocationManager(), getClass()
                .getSimpleName(), "Idiomas");

        return builder.create();
    }
}
