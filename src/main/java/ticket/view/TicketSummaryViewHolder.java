/*
 * Fills a summary view for a TemporalCrtmTitle: name, profile, an optional zones line, and carga
 * and recarga sections. Each section is shown only when its period exists. Its concept list
 * becomes one inflated text row per concept that has both a description and a value. Rows are
 * cleared before each refill, so the holder can be bound again.
 */
package ticket.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.ttp.Concepto;
import es.eltara.metroandroid.modelo.ttp.TemporalCrtmTitle;

import java.util.List;

public class TicketSummaryViewHolder {

    private Activity activity;

    private TextView nameView;
    private TextView profileView;
    protected TextView zonesView;

    private LinearLayout cargaLayout;
    private LinearLayout rechargeLayout;
    private LinearLayout cargaConceptsLayout;
    private LinearLayout rechargeConceptsLayout;

    public TicketSummaryViewHolder(View holder, Activity activity) {
        this.activity = activity;
        nameView = (TextView) holder.findViewById(R.id.name_view);
        profileView = (TextView) holder.findViewById(R.id.profile_view);
        zonesView = (TextView) holder.findViewById(R.id.zones_view);

        cargaLayout = (LinearLayout) holder.findViewById(R.id.carga_layout);
        rechargeLayout = (LinearLayout) holder.findViewById(R.id.recharge_layout);
        cargaConceptsLayout = (LinearLayout) holder.findViewById(R.id.carga_concept_data_layout);
        rechargeConceptsLayout = (LinearLayout) holder.findViewById(R.id.recharge_concept_data_layout);
    }

    private void addConceptRow(Concepto concepto, LinearLayout conceptoLayout) {
        TextView textView = (TextView) activity.getLayoutInflater().inflate(R.layout.concepto_row_detail, null);
        // Description and value are joined by a single space; for example, A and B give "A B".
        textView.setText(concepto.getDescripcion() + " " + concepto.getValor());
        conceptoLayout.addView(textView);
    }

    private void addConceptRows(LinearLayout conceptDataLayout, List<Concepto> conceptoList) {
        LinearLayout conceptLayout = conceptDataLayout;
        // The concepts container is made visible even when the list is null or empty or yields no
        // rows.
        conceptLayout.setVisibility(View.VISIBLE);
        if (conceptoList != null && conceptoList.size() > 0)
            for (Concepto concepto: conceptoList) {
                // Concepts missing either the description or the value are skipped instead of
                // being shown half filled.
                if (!TextUtils.isEmpty(concepto.getDescripcion()) && !TextUtils.isEmpty(concepto.getValor()))
                    addConceptRow(concepto, conceptLayout);
            }
    }

    public void bind(TemporalCrtmTitle temporalCrtmTitle) {
        nameView.setText(temporalCrtmTitle.getDatosGenerales().getNombre());
        profileView.setText(temporalCrtmTitle.getDatosGenerales().getPerfil());

        // The zones text is prefixed by the titulo_zonas_validas string and a space.
        if (temporalCrtmTitle.getDatosGenerales().getZonasValidez() != null && !temporalCrtmTitle.getDatosGenerales().getZonasValidez().isEmpty())
            zonesView.setText(activity.getString(R.string.titulo_zonas_validas) + " " + temporalCrtmTitle.getDatosGenerales().getZonasValidez());

        if (temporalCrtmTitle.getCarga() != null) {
            // Old concept rows are removed before the section is shown and refilled, so a reused
            // holder does not stack rows.
            cargaConceptsLayout.removeAllViews();
            cargaLayout.setVisibility(View.VISIBLE);
            addConceptRows(cargaConceptsLayout, temporalCrtmTitle.getCarga().getListaConceptos());
        } else {
            cargaLayout.setVisibility(View.GONE);
        }

        // Recarga follows the same rule as carga: hidden entirely when absent, otherwise cleared
        // and refilled.
        if (temporalCrtmTitle.getRecarga() != null) {
            rechargeConceptsLayout.removeAllViews();
            rechargeLayout.setVisibility(View.VISIBLE);
            addConceptRows(rechargeConceptsLayout, temporalCrtmTitle.getRecarga().getListaConceptos());
        } else {
            rechargeLayout.setVisibility(View.GONE);
        }
    }
}
