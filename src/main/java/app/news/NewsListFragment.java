/*
 * Shows a list of news items, each row filled with its date, title and description, and turns a
 * tapped item into a news link. The caller hands over the list through setNoticias before the view
 * exists. onViewCreated wraps that list in an adapter. setSelectedItem leaves the action tag and
 * the link in the fields inherited from the base list fragment.
 */
package app.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.base.BaseMetroListFragment;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.alertas.Noticia;
import es.eltara.metroandroid.modelo.nube.EnlaceContenido;

import java.util.ArrayList;
import java.util.List;

/**
 * Listado de noticias recibidas del servidor de notificaciones. Pulsar una noticia abre su enlace.
 */
public class NewsListFragment extends BaseMetroListFragment {

    /** noticias a mostrar */
    private List noticias = new ArrayList();

    public static NewsListFragment newInstance() {
        return new NewsListFragment();
    }

    /**
     * This replaces only the field. The adapter built in onViewCreated keeps the list it was
     * given, so a list passed after that point is not displayed.
     */
    public void setNoticias(List noticias) {
        this.noticias = noticias;
    }

    @Override
    public String getTagEstadistica() {
        return "Noticias";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(new ArrayAdapter<Noticia>(metroActivity, R.layout.news_list_item, noticias) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The list hands back recycled rows as convertView, and these are refilled; a new
                // row is inflated only when no recycled row is offered.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
                }
                Noticia noticia = getItem(position);
                ((TextView) convertView.findViewById(R.id.noticia_fecha)).setText(noticia.getFecha());
                ((TextView) convertView.findViewById(R.id.noticia_titulo)).setText(noticia.getTitulo());
                ((TextView) convertView.findViewById(R.id.noticia_descripcion)).setText(noticia.getDescripcion());
                return convertView;
            }
        });
    }

    @Override
    public void setSelectedItem(Object item) {
        // the selected news opens its page in the in-app web view
        actionId = R.string.tag_enlace;
        // The item is cast to Noticia, so the list must hold only Noticia objects. Its URL becomes
        // a link of type NOTICIA.
        selectedItem = new EnlaceContenido(EnlaceContenido.TipoEnlace.NOTICIA, ((Noticia) item).getUrl());
    }
}
