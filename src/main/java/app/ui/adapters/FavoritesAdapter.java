/*
 * Binds a list of Favorito objects into RecyclerView rows inflated from item_favorite, each
 * showing a station name and a line icon. onCreateViewHolder builds a FavoriteViewHolder holding
 * both views. bindItem fills them, sets their accessibility descriptions from format strings, and
 * tags the row with its Favorito. The click handler reads that tag and passes the Favorito to the
 * FavoriteClickListener supplied at construction.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.favorito.Favorito;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.ResourceUtils;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A null list is accepted and makes getItemCount report zero rows.
     */
    private List favorites;
    private FavoriteClickListener listener;

    public FavoritesAdapter(Context context, List favorites,
            FavoriteClickListener listener) {

        this.context = context;
        this.favorites = favorites;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (favorites == null) {
            return 0;
        } else {
            return favorites.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates FavoriteViewHolder instances.
        bindItem((FavoriteViewHolder) viewHolder, i);
    }

    public void bindItem(FavoriteViewHolder holder, int position) {

        Favorito favorito = (Favorito) favorites.get(position);

        holder.stationName.setText(favorito.getEstacion());
        // The description comes from a format string with the station inserted, so screen readers
        // hear a full phrase rather than only the name.
        holder.stationName.setContentDescription(context.getString(R.string.cd_favoritos_estacion, favorito.getEstacion()));

        // getLinea is called with a String here, so the numeric line id is converted to its text
        // form first; for example, 3 becomes "3". The Linea found decides the icon resource.
        holder.lineIcon.setImageResource(ResourceUtils.getLineaIconId(context,
                ServiceLocator.getInstance().getNetwork().getLinea("" + favorito.getLinea_id())));
        holder.lineIcon.setContentDescription(context.getString(R.string.cd_favoritos_linea, favorito.getLinea_id()));

        // Reading the Favorito from the tag at click time makes a recycled row report the item it
        // was last bound to, not a stale captured one.
        holder.itemView.setTag(favorito);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FavoriteClickListener listener = FavoritesAdapter.this.listener;
                listener.onFavoriteClick((Favorito) v.getTag());
            }
        });
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout parameters.
        View itemView = LayoutInflater
                .from(context)
                .inflate(R.layout.item_favorite, viewGroup, false);

        return new FavoriteViewHolder(itemView);
    }

    public interface FavoriteClickListener {
        void onFavoriteClick(Favorito favorito);
    }

    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        ImageView lineIcon;
        TextView stationName;

        FavoriteViewHolder(View itemView) {
            super(itemView);

            lineIcon = (ImageView) itemView.findViewById(R.id.item_favorite_line_icon);
            stationName = (TextView) itemView.findViewById(R.id.item_favorite_station_name);
        }
    }
}
