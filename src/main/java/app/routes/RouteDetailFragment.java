/*
 * Shows a computed journey: a top bar titled for journey calculation with a back action, the
 * origin and destination descriptions, the total time rounded up to whole minutes, and an
 * expandable list of legs built by RouteAdapter from the same route. The route comes in through
 * newInstance and is kept only in a field. That is why onCreate retains the instance. With a null
 * route, only the bar and the sponsored content are set up.
 */
package app.routes;

import app.base.BaseMetroFragment;
import app.route.view.RouteAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.trayectos.RutaMultimodal;
import es.eltara.metroandroid.views.MetroBar;

/**
 * Detalle del trayecto calculado: origen, destino, tiempo total y la lista de tramos
 * (a pie, y por cada línea sus estaciones).
 */
public class RouteDetailFragment extends BaseMetroFragment {

    /**
     * Set only by newInstance and never written to a bundle, so a fragment recreated by the system
     * has it null and onViewCreated skips every route field.
     */
    private RutaMultimodal ruta;

    public static RouteDetailFragment newInstance(RutaMultimodal ruta) {
        RouteDetailFragment fragment = new RouteDetailFragment();
        fragment.ruta = ruta;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // La ruta no va en los argumentos, así que la instancia se conserva
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MetroBar barra = view.findViewById(R.id.barra);
        barra.setTitleResource(R.string.calculo_trayecto);
        barra.setLeftClickListener(v -> metroActivity.onBackPressed());

        if (ruta != null) {
            if (ruta.getOrigen() != null) {
                ((TextView) view.findViewById(R.id.trayecto_origen)).setText(ruta.getOrigen().getDescripcion());
            }
            if (ruta.getDestino() != null) {
                ((TextView) view.findViewById(R.id.trayecto_destino)).setText(ruta.getDestino().getDescripcion());
            }

            // Sin tiempo total (cálculo sin conexión) no se muestra
            TextView tiempo = view.findViewById(R.id.trayecto_tiempo_total);
            if (ruta.getTiempoTotal() > 0) {
                // Rounds up so a partial minute counts as a whole one. For example, a total of
                // 12.2 shows 13, followed by a space and the trayecto_min text.
                tiempo.setText((int) Math.ceil(ruta.getTiempoTotal()) + " " + getResourceString(R.string.trayecto_min));
            } else {
                tiempo.setVisibility(View.GONE);
            }

            ExpandableListView lista = view.findViewById(R.id.lista_trayecto);
            // The adapter gets the same route object plus the listener field this fragment
            // inherits rather than declares.
            lista.setAdapter(new RouteAdapter(metroActivity, ruta, listener));
        }

        // Banner patrocinado del trayecto recomendado
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.TRAYECTO_RECOMENDADO);
    }

    @Override
    public String getTagEstadistica() {
        return "Trayectos_Detalle";
    }
}
