package metro.ttp.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.ttp.TransportTitle;

import ticket.view.TicketDetailsViewHolder;

import java.util.List;

/**
 * List adapter over the titles of a card read over NFC (LAT): each row shows a multi-trip title
 * with its trips left, or a temporal title with its days left and validity periods.
 */
public class LatTitleAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<TransportTitle> titles;

    public LatTitleAdapter(Activity activity, List<TransportTitle> titles) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketDetailsViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ticket_details_item, parent, false);
            holder = new TicketDetailsViewHolder(convertView, activity);
            convertView.setTag(holder);
        } else {
            holder = (TicketDetailsViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }
}
