/*
 * Lists the line directions returned by TransportUtils.getSentidosConexion in a RecyclerView.
 * onViewCreated finds the list, fetches the directions and calls showLines. showLines builds a
 * ConnectionAdapter over them and adds a divider. A row tap passes its SentidoConexion to the
 * activity's onIndexedItem, as long as the row's connection is not null.
 */
package occupancy;

import app.base.BaseMetroFragment;
import app.carousel.ConnectionAdapter;
import app.media.ViewUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.servicios.TransportUtils;

import java.util.List;

public class LinesOccupancyFragment extends BaseMetroFragment {

    private RecyclerView recyclerView;
    /**
     * Raw list handed unchanged to ConnectionAdapter; if it is null, showLines leaves the list
     * without an adapter.
     */
    private List lines;
    /**
     * Set in onViewCreated from the hosting activity's application.
     */
    private MetroApplication application = null;

    /**
     * Applies the system bar insets as margins on the frame and consumes them, so children do not
     * offset a second time.
     */
    private static WindowInsetsCompat applyInsets(final View v, WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.bottomMargin = systemInsets.bottom;
        mlp.topMargin = systemInsets.top;
        mlp.rightMargin = systemInsets.right;
        mlp.leftMargin = systemInsets.left;
        v.setLayoutParams(mlp);

        return WindowInsetsCompat.CONSUMED;
    }

    public static LinesOccupancyFragment newInstance() {
        return new LinesOccupancyFragment();
    }

    /**
     * Needs recyclerView from onViewCreated. Each call builds a new adapter over the current lines
     * instead of updating an existing one.
     */
    public void showLines() {
        this.recyclerView.invalidate();

        if (this.lines != null) {

            this.recyclerView.setAdapter(new ConnectionAdapter(metroActivity, this.lines, new ConnectionAdapter.OnConnectionClickListener() {
                @Override
                public void onConnectionClick(SentidoConexion conexion) {
                    // Rows whose connection is null do nothing when tapped.
                    if (conexion != null) {
                        metroActivity.onIndexedItem(2131886432, conexion);
                    }
                }
            }));
            // The observer's callbacks only defer to the base class and add no behaviour of their
            // own.
            this.recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                }
            });
            this.recyclerView.getAdapter().notifyDataSetChanged();

            // Draws a vertical divider between the direction rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(metroActivity, DividerItemDecoration.VERTICAL));
        }
    }

    @Override
    public String getTagEstadistica() {
        return "GradoOcupacionLineas";
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Retain this fragment across configuration changes.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(2131492946, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        ViewUtils.setupView(view);
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.frame_carrusel), LinesOccupancyFragment::applyInsets);

        super.onViewCreated(view, b);
        application = ((MetroApplication) metroActivity.getApplication());

        this.recyclerView = view.findViewById(android.R.id.list);

        // Size is not fixed, because the row count depends on the fetched data.
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The lines are fetched before showLines, which needs them to build the adapter.
        lines = TransportUtils.getSentidosConexion();
        this.showLines();

        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);

    }

}
