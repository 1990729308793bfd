/*
 * Shows the station carousel for one line direction, the SentidoConexion given to newInstance or
 * setConexion. loadCarousel asks TransportUtils to run a load for the connection's line and via,
 * passing this fragment as the SentidoCallback. onCarouselLoaded then stores the result and feeds
 * grouped node pairs to a StationCarouselAdapter. While the fragment is resumed, a background
 * thread sleeps for the configured interval and posts reloads to the UI thread. onPause interrupts
 * that thread and onResume starts a new one.
 */
package occupancy;

import app.prefs.Preferences;
import tasks.SentidoLoadTask;

import app.base.BaseMetroFragment;
import app.carousel.StationCarouselAdapter;
import app.media.ViewUtils;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.carrusel.CarruselData;
import es.eltara.metroandroid.modelo.carrusel.CarruselData.CarruselNode;
import es.eltara.metroandroid.modelo.carrusel.CarruselData.CarruselNodeType;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.servicios.StationUtils;
import es.eltara.metroandroid.servicios.TransportUtils;
import es.eltara.metroandroid.views.MetroBar;

import java.util.List;

public class CarouselFragment extends BaseMetroFragment implements SentidoLoadTask.SentidoCallback {

    /**
     * Assigned in onViewCreated; updateAdapter dereferences it, so results must not arrive before
     * the view exists.
     */
    private RecyclerView recyclerView;
    /**
     * When null, loadCarousel does nothing, so the carousel stays empty.
     */
    private SentidoConexion conexion;
    /**
     * Last non-null load result; a failed reload leaves it and the adapter unchanged.
     */
    private CarruselData carousel;
    /**
     * Runnable given to a fresh thread on each onResume.
     */
    Runnable refreshTask = this::startAutoRefresh;
    /**
     * The running refresh thread, or null while the fragment is paused.
     */
    Thread refreshThread;

    private void refreshCarousel() {
        loadCarousel();
    }

    // Reloads the carousel periodically until the thread is interrupted
    private void startAutoRefresh() {
        // requireContext and requireActivity throw IllegalStateException once the fragment is
        // detached; that exception also ends the thread quietly.
        try {
            // The preference is in seconds, so 30 becomes 30000 ms; a value of 0 or a missing
            // value skips the loop, and the thread ends at once.
            int refresh = Preferences.getInt(requireContext(), "seg_refresco_carrusel", 0) * 1000;

            if (refresh > 0) {
                // The loop exits only through an exception; the interrupt from onPause makes sleep
                // throw InterruptedException.
                while (true) {
                    Thread.sleep(refresh);
                    // The view and adapter must be touched on the UI thread, so the reload is
                    // posted there rather than run on this thread.
                    requireActivity().runOnUiThread(this::refreshCarousel);
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    /**
     * Sets the view's margins to the system bar insets so the frame clears the status and
     * navigation bars. Returning CONSUMED stops child views from applying the same insets again.
     * The layout params must be MarginLayoutParams, or the cast throws.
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

    /**
     * The connection is held only in a field; setRetainInstance in onCreate keeps this instance
     * across configuration changes.
     */
    public static CarouselFragment newInstance(SentidoConexion conexion) {
        CarouselFragment fragment = new CarouselFragment();
        fragment.setConexion(conexion);
        return fragment;
    }

    /**
     * getIdLinea must hold a decimal integer, or parseInt throws NumberFormatException.
     */
    private void loadCarousel() {
        if (conexion != null) {
            TransportUtils.executeTask(metroActivity,
                    Integer.parseInt(conexion.getIdLinea()),
                    conexion.getVia(),
                    this);
        }
    }

    @Override
    public void onCarouselLoaded(CarruselData result) {
        // On a null result a toast is shown, and the previous carousel stays on screen.
        if (result != null) {
            carousel = result;

            updateAdapter();

        } else {
            Toast.makeText(metroActivity, getString(2131886534), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getTagEstadistica() {
        return "GradoOcupacionLinea";
    }

    public void setConexion(SentidoConexion conexion) {
        this.conexion = conexion;
    }

    public void updateAdapter() {
        // Nothing is shown until the carousel, its line and its node list are all present.
        if (carousel == null ||
                carousel.line == null ||
                carousel.carruselList == null)
            return;

        if (carousel != null) {
            List<Pair<CarruselNode, CarruselNode>> nodeList = carousel.getlistaNodosAgrupados();

            // The first load builds the adapter with the line id and via; later loads only swap
            // the items, which keeps the same adapter and click listener.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new StationCarouselAdapter(metroActivity, carousel.line.idLine, conexion.getVia(), nodeList, new StationCarouselAdapter.OnStationClickListener() {
                    @Override
                    public void onStationClick(CarruselNode node) {
                        // Only STATION nodes react. Empty stations and ids that StationUtils
                        // cannot find are ignored.
                        if (node != null && node.nodoType == CarruselNodeType.STATION) {
                            Estacion stationClick = null;

                            if (!node.isStationEmpty())
                                stationClick = StationUtils.findEstacionById(node.stationDetail.station.idStation);

                            if (stationClick != null) {
                                metroActivity.onIndexedItem(2131886270,
                                        stationClick);
                            }
                        }
                    }
                }));
                recyclerView.getAdapter().notifyDataSetChanged();

            } else {
                ((StationCarouselAdapter) recyclerView.getAdapter()).setItems(nodeList);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Retain this fragment across configuration changes.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(2131492905, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Interrupting ends the refresh loop; clearing the field lets onResume start a new thread.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new thread is made on each resume, because a thread that has finished cannot be
        // started again.
        refreshThread = new Thread(refreshTask);
        refreshThread.start();
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        ViewUtils.setupView(view);
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.frame_carrusel), CarouselFragment::applyInsets);

        super.onViewCreated(view, b);

        // The list must be found before loadCarousel, since a loaded result updates it.
        recyclerView = view.findViewById(android.R.id.list);
        loadCarousel();

        MetroBar bar = view.findViewById(R.id.actionBarAction);

        // The bar's primary click triggers a manual reload of the same connection.
        bar.setActionVisible(false)
                .setPrimaryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCarousel();
                    }
                })
                .setActionHidden(true)
                .setPrimaryDescription(2131886171);
        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }

}
