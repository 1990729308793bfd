/*
 * Adapter that lists the line connections of one station, each row showing the line icon, the
 * translated direction and a favorite flag. Connections are read once, at construction, from
 * StationUtils. The favorite check uses the station id, line id and direction, and the line is
 * resolved through the application's current trip.
 */
package app.metro.connections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.metro.holders.ConnectionViewHolder;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.servicios.FavoritosService;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.StationUtils;

import java.util.List;

public class ConnectionAdapter extends BaseAdapter {

	private MetroApplication app;
	private FavoritosService favoritesService;

	private final Estacion station;
	/**
	 * Raw list whose elements are cast to SentidoConexion; when it is null the adapter reports
	 * zero rows.
	 */
	private List connections;

	public ConnectionAdapter(MetroApplication app, Estacion station) {
		this.station = station;
		this.app = app;
		this.favoritesService = new FavoritosService(app);
		this.connections = StationUtils.getSentidosConexion(station);
	}

	@Override
	public SentidoConexion getItem(int position) {

		if (this.connections != null) {
			return (SentidoConexion) this.connections.get(position);
		}

		return null;
	}

	/**
	 * The position must be within range, because the connection is dereferenced without a null
	 * check. The station id is passed as a string.
	 */
	public boolean isFavorite(int position) {

		SentidoConexion connection = getItem(position);

		return favoritesService.esFavorito(""+station.getId(), connection.getIdLinea(), connection.getSentido());
	}

	@Override
	public int getCount() {

		if (this.connections != null) {
			return this.connections.size();
		}

		return 0;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ConnectionViewHolder vh;
		
		// Recycled rows reuse the ConnectionViewHolder stored in their tag, so the layout is
		// inflated only for new rows.
		if (convertView == null) {
			
			LayoutInflater inflater = LayoutInflater.from(this.app.getApplicationContext());
			convertView = inflater.inflate(R.layout.trip_conn_item, parent, false);
			vh = new ConnectionViewHolder(convertView);
			convertView.setTag(vh);
			
		} else {
			vh = (ConnectionViewHolder) convertView.getTag();			
		}
		
		SentidoConexion data = this.getItem(position);

		// The application must have a current trip, and it is asked for the line matching the
		// connection's line id.
		Linea trainLine = this.app.getCurrentTrip().getLinea(data.getIdLinea());
		
		vh.bind(ResourceUtils.getLineaIconId(this.app, trainLine),
				StationUtils.translateDirection(this.app, data.getSentido()),
				this.isFavorite(position));

		return convertView;
	}
}
