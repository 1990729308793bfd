/*
 * Binds a list of Aviso objects into RecyclerView rows inflated from item_aviso, each showing a
 * title, a detail and a status text. onCreateViewHolder inflates a row and keeps its three
 * TextViews in an AvisoViewHolder. onBindViewHolder forwards to bindItem, which fills those views
 * from the Aviso at that position. Each row is tagged with its Aviso, so the shared click handler
 * can pass it to the AvisoClickListener given at construction. The list is held by reference as
 * passed in.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.servicios.AvisoManager;

import java.util.List;

public class AvisosAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A null list is accepted and makes getItemCount report zero rows.
     */
    private List avisos;
    private AvisoClickListener listener;

    public AvisosAdapter(Context context, List avisos,
            AvisoClickListener listener) {

        this.context = context;
        this.avisos = avisos;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (avisos == null) {
            return 0;
        } else {
            return avisos.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates AvisoViewHolder instances.
        bindItem((AvisoViewHolder) viewHolder, i);
    }

    public void bindItem(AvisoViewHolder holder, int position) {

        Aviso aviso = (Aviso) avisos.get(position);
        String tipoAviso = AvisoManager.tipoToCode(aviso.getTipoAviso());

        // The title is the type code followed by the id. For example, code X and id 42 give X42;
        // with no code the title is just 42.
        StringBuffer code = new StringBuffer();

        // TextUtils.isEmpty treats both null and an empty code as absent, so only the id is
        // appended in that case.
        if (!TextUtils.isEmpty(tipoAviso)) {
            code.append(tipoAviso);
        }

        code.append(aviso.getId());

        holder.title.setText(code.toString());

        // detail

        switch (aviso.getTipoAviso()) {
            // ESTACIONES and MOBILIARIO both show the station description. Any other type not
            // listed clears detail.
            case ESTACIONES:
            case MOBILIARIO:
                String estacion = aviso.getEstacion().getDescripcion();
                holder.detail.setText(estacion);
                break;

            case TRENES:
                holder.detail.setText(aviso.getNumCoche());
                break;

            default:
                // Clearing is needed because holders are recycled and would otherwise keep the
                // detail text of the row they last showed.
                holder.detail.setText("");
                break;
        }

        // status
        holder.status.setText(context.getString(aviso.getEstado().idTextoEstado));

        // Reading the Aviso back from the tag, instead of capturing the position, makes a click
        // report whatever item the recycled row was last bound to.
        holder.itemView.setTag(aviso);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AvisosAdapter.this.listener.onAvisoClick((Aviso) v.getTag());
            }
        });
    }

    @Override
    public AvisoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout's root take its layout parameters.
        View itemView = LayoutInflater
                .from(context)
                .inflate(R.layout.item_aviso, viewGroup, false);

        return new AvisoViewHolder(itemView);
    }

    public interface AvisoClickListener {
        void onAvisoClick(Aviso aviso);
    }

    public static class AvisoViewHolder extends RecyclerView.ViewHolder {
        TextView detail;
        TextView status;
        TextView title;

        AvisoViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_aviso_title);
            detail = (TextView) itemView.findViewById(R.id.item_aviso_detail);
            status = (TextView) itemView.findViewById(R.id.item_aviso_status);
        }
    }
}
