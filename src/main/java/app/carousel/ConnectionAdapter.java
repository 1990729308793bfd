package app.carousel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.StationUtils;

import java.util.List;

/**
 * Adaptador interno del carrusel para el RecyclerView de las posibles direcciones a tomar en una estación.
 */
public class ConnectionAdapter extends RecyclerView.Adapter {
    /**
     * The activity serves as the context for direction names, line icons and layout inflation.
     */
    private final EltaRaActivity context;
    private final List connections;
    private final OnConnectionClickListener listener;

    public ConnectionAdapter(EltaRaActivity context,
                             List connections,
                             OnConnectionClickListener listener) {
        this.context = context;
        this.connections = connections;
        this.listener = listener;
    }

    /**
     * Extrae el sentido de una conexión y lo renderiza.
     *
     * @param viewHolder The ViewHolder to fill up.
     * @param connection La conexión en sí misma.
     */
    private void bindDirection(ConnectionViewHolder viewHolder, SentidoConexion connection) {
        String direction = StationUtils.translateDirection(this.context,
                connection.getSentido());
        viewHolder.directionText.setText(direction);
    }

    /**
     * Pone el icono de la línea en la vista.
     */
    private void bindLineIcon(ConnectionViewHolder viewHolder, SentidoConexion connection) {
        // The line is looked up in the network repository by the connection's line id on every
        // bind.
        Linea line = ServiceLocator.getInstance().getNetwork()
                .getLinea(connection.getIdLinea());
        int iconResource = ResourceUtils.getLineaIconId(this.context, line);
        viewHolder.lineIcon.setImageResource(iconResource);

    }

    /**
     * Rellena el ViewHolder con la información de la conexión.
     *
     * @param viewHolder El ViewHolder a rellenar.
     * @param position   Su posición en la lista.
     */
    public void bindConnection(ConnectionViewHolder viewHolder, int position) {
        // Elements must be SentidoConexion, or this cast throws ClassCastException.
        SentidoConexion connection = (SentidoConexion) this.connections.get(position);

        //Conexión guardada en la vista para recuperarla al hacer clic
        viewHolder.itemView.setTag(connection);

        //+ Icono de la línea.
        bindLineIcon(viewHolder, connection);

        //+ Texto del sentido.
        bindDirection(viewHolder, connection);

        //+ Comportamiento al pulsar.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is read from the tag at click time, so a recycled row reports the
                // connection it shows now rather than the one bound when the listener was made.
                listener.onConnectionClick((SentidoConexion) viewHolder.itemView.getTag());
            }
        });
    }

    public static class ConnectionViewHolder extends RecyclerView.ViewHolder {
        public ImageView lineIcon;
        public TextView directionText;

        ConnectionViewHolder(View itemView) {
            super(itemView);
            directionText = (TextView) itemView.findViewById(R.id.text);
            lineIcon = (ImageView) itemView.findViewById(R.id.list_item_station_line_iconId);
        }

    }

    /**
     * @return The count.
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.connections == null)
            return 0;
        return connections.size();
    }

    @Override
    public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching; the RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from((EltaRaActivity) this.context).
                inflate(R.layout.list_item_station_line, parent, false);

        return new ConnectionViewHolder(itemView);
    }

    /**
     * @param viewHolder The holder to set the data to.
     * @param position   The position of the item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindConnection((ConnectionViewHolder) viewHolder, position);
    }

    /**
     * Listener para el click en una conexión.
     */
    public interface OnConnectionClickListener {
        public void onConnectionClick(SentidoConexion connection);
    }
}
