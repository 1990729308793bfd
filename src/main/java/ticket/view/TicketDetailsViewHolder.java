/*
 * Fills a ticket detail view from a TransportTitle. The constructor looks up the child views once.
 * bind sets name, profile and zones, hiding the profile and zones rows when their text is null or
 * empty, then clears the validity container and branches on the title's type. A TemporalLatTitle
 * shows remaining days plus one inflated block of dates per present period, carga before recarga,
 * and any other title is treated as a MultiTripTitle showing its available trips.
 */
package ticket.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.ttp.BalanceValidity;
import es.eltara.metroandroid.modelo.ttp.MultiTripTitle;
import es.eltara.metroandroid.modelo.ttp.TemporalLatTitle;
import es.eltara.metroandroid.modelo.ttp.TransportTitle;

/**
 * Displays a transport ticket
 */
public class TicketDetailsViewHolder {

    protected TextView nameView;
    protected TextView profileView;
    protected TextView zonesValue;
    protected TextView zonesLabel;
    protected TextView tripCountView;
    protected TextView typeLabel;
    /**
     * Supplies the layout inflater and string resources, so it must stay valid while the holder is
     * in use.
     */
    protected Activity activity;

    // Container for [carga, recarga] validity periods
    protected LinearLayout validityContainer;

    public TicketDetailsViewHolder(View itemView, Activity parent) {
        this.activity = parent;

        nameView       = (TextView) itemView.findViewById(R.id.name_view);
        profileView    = (TextView) itemView.findViewById(R.id.profile_view);
        zonesLabel     = (TextView) itemView.findViewById(R.id.zones_label);
        zonesValue     = (TextView) itemView.findViewById(R.id.zones_view);
        tripCountView  = (TextView) itemView.findViewById(R.id.trip_count_view);
        typeLabel      = (TextView) itemView.findViewById(R.id.type_label);
        validityContainer = (LinearLayout) itemView.findViewById(R.id.validity_container);
    }

    /**
     * Inflates a layout with the validity dates of one period, carga or recarga
     * @param period  recarga or carga
     * @param isRecarga indicates if the period is recarga or carga
     */
    private void addValidityPeriod(BalanceValidity period, boolean isRecarga) {

        // Inflated with a null parent, so the block gets default layout params when it is added to
        // validityContainer below.
        LinearLayout validityLayet = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.ticket_details_validity_periods, null);

        // Each of the four rows takes its label from the carga or recarga string set and its value
        // from one date of the period; rows with an empty date are hidden.
        setDateRow(validityLayet, isRecarga ? R.string.recarga_caducidad_valor : R.string.carga_caducidad_valor,
                period.getFechaIniValidez(), R.id.valid_since_label, R.id.valid_since_value);
        setDateRow(validityLayet, isRecarga ? R.string.recarga_uso_valor : R.string.carga_uso_valor,
                period.getFechaCaducidad(), R.id.valid_until_label, R.id.valid_until_value);
        setDateRow(validityLayet, isRecarga ? R.string.recarga_primera_validacion_valor : R.string.carga_primera_validacion_valor,
                period.getFechaPrimerUso(), R.id.first_validated_label, R.id.first_validated_value);
        setDateRow(validityLayet, isRecarga ? R.string.recarga_limite_validacion_valor : R.string.carga_limite_validacion_valor,
                period.getFechaLimiteValidacion(), R.id.validate_until_label, R.id.validate_until_value);

        validityContainer.addView(validityLayet);
    }

    /**
     * Shows or hides one label and value pair together. Both become visible, with the label text
     * and a bold date, when value is non-empty, and both are gone when it is null or empty.
     */
    private void setDateRow(View view, int keyStringResource, String value, int labelTextViewResId, int valueTextViewResId) {
        TextView labelView = (TextView) view.findViewById(labelTextViewResId);
        TextView dateView = (TextView) view.findViewById(valueTextViewResId);

        if (!TextUtils.isEmpty(value)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(activity.getString(keyStringResource));

            dateView.setVisibility(View.VISIBLE);
            dateView.setText(value);
            // Bold is applied on top of the current typeface, so repeated binds keep the same
            // style.
            dateView.setTypeface(dateView.getTypeface(), Typeface.BOLD);
        } else {
            dateView.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflate the transport ticket into the view
     * @param transportTitle transport ticket
     */
    public void bind(TransportTitle transportTitle) {
        nameView.setText(transportTitle.getDatosGenerales().getNombre());

        // Null and empty profiles both count as absent, and the row is hidden rather than left
        // blank.
        if (transportTitle.getDatosGenerales().getPerfil() != null && !transportTitle.getDatosGenerales().getPerfil().isEmpty()) {
            profileView.setVisibility(View.VISIBLE);
            profileView.setText(transportTitle.getDatosGenerales().getPerfil());
        } else
            profileView.setVisibility(View.GONE);

        if (transportTitle.getDatosGenerales().getZonasValidez() != null && !transportTitle.getDatosGenerales().getZonasValidez().isEmpty()) {
            zonesLabel.setVisibility(View.VISIBLE);
            zonesValue.setVisibility(View.VISIBLE);
            zonesValue.setText(transportTitle.getDatosGenerales().getZonasValidez());
            zonesValue.setTypeface(zonesValue.getTypeface(), Typeface.BOLD);
        }
        else{
            zonesLabel.setVisibility(View.GONE);
            zonesValue.setVisibility(View.GONE);
        }

        // Blocks from a previous bind are removed first; without this, a reused holder would pile
        // up validity periods. Any title that is not a TemporalLatTitle is cast to MultiTripTitle,
        // so callers must pass one of these two types.
        validityContainer.removeAllViews();

        // Load ticket based on type
        if (transportTitle instanceof TemporalLatTitle)
            bindLoadableTicket((TemporalLatTitle) transportTitle);
        else
            bindTripCount((MultiTripTitle) transportTitle);
    }

    /**
     * Inflates the transport ticket into the view
     * @param transportTitle multiviaje trip
     */
    public void bindTripCount(MultiTripTitle transportTitle) {

        // The label reads as available trips and the count comes straight from the title, with no
        // validity blocks added.
        typeLabel.setText(activity.getString(R.string.viajes_disponibles));
        tripCountView.setText(String.valueOf(transportTitle.getNumViajesDisponibles()));
    }

    /**
     * Inflates the transport ticket into the view
     * @param transportTitle ticket loadable
     */
    public void bindLoadableTicket(TemporalLatTitle transportTitle) {

        typeLabel.setText(activity.getString(R.string.dias_restantes));

        // A period is shown only if it exists and existeAlgunDato reports some data; the days-left
        // figure comes from carga alone.
        if (transportTitle.getCarga() != null && transportTitle.getCarga().existeAlgunDato()) {
            addValidityPeriod(transportTitle.getCarga(), false);
            tripCountView.setText(String.valueOf(transportTitle.getCarga().getDiasRestantes()));
        }

        // Recarga is added after carga, so its block appears below it in the container, and it
        // contributes no day count.
        if (transportTitle.getRecarga() != null && transportTitle.getRecarga().existeAlgunDato())
            addValidityPeriod(transportTitle.getRecarga(), true);
    }
}
