/*
 * Shows a TTP card's chip serial, expiry and profile list in an alert dialog with a single OK
 * button. The card and activity are stored through newInstance or the two setters, and
 * onCreateDialog reads both when the dialog is built. It inflates the layout through that activity
 * and fills the two labels by prefixing each value with a localized caption. The card's profile
 * list goes to a ProfileAdapter in a vertically laid out RecyclerView.
 */
package metro.ttp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import metro.ttp.adapters.ProfileAdapter;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.ttp.TtpCard;

public class CardDetailDialog extends DialogFragment {

    /**
     * Both view fields are assigned only in onCreateDialog and refer to the views of the most
     * recently inflated layout.
     */
    private RecyclerView profilesView;
    private TextView    expiryView;
    private TtpCard     card;
    private Activity    activity;

    /**
     * Card and activity are kept only in fields. Both must be set before onCreateDialog runs,
     * because it dereferences each of them; a fragment rebuilt by the system is closed instead.
     */
    public static CardDetailDialog newInstance(TtpCard card, Activity act) {
        CardDetailDialog fragment = new CardDetailDialog();
        fragment.setCard(card);
        fragment.setActivity(act);
        return fragment;
    }

    public void setActivity(Activity act) {
        activity = act;
    }

    public void setCard(TtpCard card) {
        this.card = card;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (card == null) {
            // A fragment rebuilt by the system has neither, so nothing is shown and it is removed.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        // The activity field, not the fragment's host, supplies the inflater, the dialog context
        // and every string, so it must be non-null here even though only card is checked above.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_card_detail, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing is the only action; nothing is reported back to the caller.
                dialog.dismiss();
            }
        });
        TextView serie = view.findViewById(R.id.series);
        // Caption and value are joined by one space, e.g. caption C and serial 123 give "C 123";
        // the expiry label below is built the same way.
        String txt = activity.getString(R.string.serie_tarjeta_chip) + " " + card.getNumSerieChip();
        serie.setText(txt);
        expiryView = view.findViewById(R.id.expiry_time);
        String exp = activity.getString(R.string.caducidad) + " " + card.getFechaFinValidez();

        expiryView.setText(exp);

        profilesView = view.findViewById(android.R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        profilesView.setLayoutManager(llm);
        // The profile list is attached once and not changed afterwards, so the RecyclerView can
        // skip re-measuring itself for content changes.
        profilesView.setHasFixedSize(true);
        profilesView.setAdapter(new ProfileAdapter(activity, card.getListaPerfiles()));
        builder.setView(view);

        return builder.create();
    }
}
