/*
 * Builds a confirmation AlertDialog from a layout whose TextViews are filled from a parallel list
 * of texts. It shows either an OK button alone or both OK and Cancel. Use newInstance, or call
 * every setter, before the dialog is created, because onCreateDialog reads each field. Button
 * presses go to the FragmentCallback. The settings live only in fields, not in arguments, so a
 * fragment the system rebuilds has none of them.
 */
package app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.analytics.TrackerHelper;
import app.callbacks.FragmentCallback;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;

import java.util.List;

public class ConfirmDialogFragment extends DialogFragment implements FragmentCallback {

    private Activity hostActivity;
    private int layoutResId;
    /**
     * A raw list read by position and cast to String. It needs at least as many entries as
     * textViewIds, and a null entry keeps the layout's text and zeroes that TextView's padding.
     */
    private List texts;
    private int[] textViewIds;
    private FragmentCallback listener;

    public Activity getHostActivity() {
        return hostActivity;
    }

    public void setHostActivity(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    public void setLayoutResId(int resId) {
        this.layoutResId = resId;
    }

    public void setTexts(List texts) {
        this.texts = texts;
    }

    public void setTextViewIds(int[] resIds) {
        this.textViewIds = resIds;
    }

    public void setListener(FragmentCallback listener) {
        this.listener = listener;
    }

    public void setButtonMode(ButtonMode mode) {
        this.buttonMode = mode;
    }

    public enum ButtonMode {
        SOLO_BOTON_OK,
        BOTON_OK_CANCEL
    }

    private ButtonMode buttonMode;

    private void addOkButton(AlertDialog.Builder builder) {
        String okString = hostActivity.getResources().getString(R.string.alert_ok_text);
        builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK reports onFragmentHidden, while Cancel below reports onFragmentShown.
                listener.onFragmentHidden(ConfirmDialogFragment.this);
            }
        });
    }

    private void addCancelButton(AlertDialog.Builder builder) {
        String cancelString = hostActivity.getResources().getString(R.string.string_cancel);
        builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onFragmentShown(ConfirmDialogFragment.this);
            }
        });
    }

    private void addButtons(AlertDialog.Builder builder) {
        // Con OK y cancelar se anaden ambos botones
        switch (buttonMode) {
            case BOTON_OK_CANCEL:
                addCancelButton(builder);
            // BOTON_OK_CANCEL falls through to this case, so it adds Cancel and then OK.
            case SOLO_BOTON_OK:
                addOkButton(builder);
                break;
        }
    }

    public static ConfirmDialogFragment newInstance(int layoutResId, int[] textViewIds, List texts, Activity activity, FragmentCallback listener, ButtonMode mode) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setLayoutResId(layoutResId);
        fragment.setTextViewIds(textViewIds);
        fragment.setTexts(texts);
        fragment.setHostActivity(activity);
        if (listener != null) {
            fragment.setListener(listener);
        } else {
            // With no listener, the fragment handles its own buttons, and both of its callbacks
            // just cancel the dialog.
            fragment.setListener(fragment);
        }
        fragment.setButtonMode(mode);
        return fragment;
    }

    @Override
    public void onFragmentShown(DialogFragment fragment) {
        // Uses cancel rather than dismiss, so a cancel listener set on the dialog also runs before
        // it closes.
        getDialog().cancel();
    }

    @Override
    public void onFragmentHidden(DialogFragment fragment) {
        getDialog().cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (hostActivity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            View view = hostActivity.getLayoutInflater().inflate(layoutResId, null);
            builder.setView(view);
            // The loop runs over textViewIds. For example, ids {a, b} with texts ["Hi", null] sets
            // the first TextView to Hi and zeroes the second one's padding.
            for (int i = 0; i < textViewIds.length; i++) {
                TextView text = (TextView) view.findViewById(textViewIds[i]);
                String value = (String) texts.get(i);
                if (value != null) {
                    text.setText(value);
                } else {
                    text.setPadding(0, 0, 0, 0);
                }
            }
            addButtons(builder);
            // The host must be EltaRaActivity for this cast.
            TrackerHelper.reportScreen(((EltaRaActivity) getHostActivity()).getLocationManager(), getClass().getSimpleName(), "Pop_Up");
            return builder.create();
        } else {
            // Without a host activity, as in a fragment rebuilt by the system, no dialog is built
            // and the fragment is removed.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
    }
}
