/*
 * Feeds a ListView from a list of transport titles and recycles each row view. The first time a
 * row is drawn, its layout is inflated and a TicketSummaryViewHolder is stored as the view's tag.
 * Later draws reuse that holder and only rebind it to the title at the row's position.
 */
package metro.ttp.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.ttp.TemporalCrtmTitle;
import es.eltara.metroandroid.modelo.ttp.TransportTitle;

import ticket.view.TicketSummaryViewHolder;

import java.util.List;

/**
 * List adapter over the titles of a card queried by number (CRTM): each row is the summary of a
 * temporal title with the concepts of its carga and recarga.
 */
public class CrtmTitleAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<TransportTitle> titles;

    public CrtmTitleAdapter(Activity activity, List<TransportTitle> titles) {
        this.activity = activity;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public TransportTitle getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row's position, so an id follows the position rather than the title
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketSummaryViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ticket_summary_item, parent, false);
            holder = new TicketSummaryViewHolder(convertView, activity);
            convertView.setTag(holder);
        } else {
            holder = (TicketSummaryViewHolder) convertView.getTag();
        }
        // Every item is cast to TemporalCrtmTitle, so the list must hold only that kind of title;
        // any other TransportTitle fails here with a ClassCastException when its row is drawn.
        holder.bind((TemporalCrtmTitle) getItem(position));
        return convertView;
    }
}
