/*
 * Shows the cars of one train taken from a carousel node. newInstance copies the node's train and
 * via into fields. onViewCreated sets up the list and calls loadCars. loadCars posts showCars to
 * the list's queue, so the adapter is built once the list has been measured and can receive its
 * height.
 */
package occupancy;

import app.base.BaseMetroFragment;
import app.carousel.TrainCarAdapter;
import decoration.SeparatorDecoration;
import app.media.ViewUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.carrusel.CarruselData.CarruselNode;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;

import java.util.List;

public class TrainCarsFragment extends BaseMetroFragment {

    /**
     * Via copied from the node; it stays 0 when newInstance gets a null node.
     */
    int via;
    /**
     * When null, or when its car list is null, loadCars shows nothing.
     */
    CarruselNode.CarruselTrain train;
    private RecyclerView recyclerView;

    /**
     * Must run after the view is inflated; it finds the list and then starts loading.
     */
    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.accident_list);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        this.loadCars();
    }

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
     * Passes the list's measured height to TrainCarAdapter along with the cars, the via and the
     * series.
     */
    private void showCars(List cars, String series) {
        this.recyclerView.setAdapter(new TrainCarAdapter(this.metroActivity, cars, this.via, series, this.recyclerView.getMeasuredHeight()));

        SeparatorDecoration decorator = new SeparatorDecoration(ContextCompat.getDrawable(getContext(), 2131230904));
        this.recyclerView.addItemDecoration(decorator);

        // Registers a TrainCarsObserver that holds a reference to this fragment.
        this.recyclerView.getAdapter().registerAdapterDataObserver(new TrainCarsObserver(this));
    }

    /**
     * A null node leaves the train null and the via at 0, so the screen stays empty.
     */
    public static TrainCarsFragment newInstance(CarruselNode carruselNode) {
        TrainCarsFragment fragment = new TrainCarsFragment();

        if (carruselNode != null) {
            fragment.setTrain(carruselNode.train);
            fragment.setVia(carruselNode.via);
        }

        return fragment;
    }

    public void setTrain(CarruselNode.CarruselTrain train) {
        this.train = train;
    }

    public void setVia(int via) {
        this.via = via;
    }

    /**
     * The car list and series are read before the post, so the posted lambda works on these
     * values.
     */
    public void loadCars() {
        if (this.train != null && this.train.carList != null) {
            recyclerView.invalidate();

            List cars = this.train.carList;
            String series = this.train.series;
            // post defers showCars until the pending layout pass is done, so getMeasuredHeight
            // gives the laid-out height instead of 0.
            recyclerView.post(() -> showCars(cars, series));
        }
    }

    @Override
    public String getTagEstadistica() {
        return "Carrusel_Info_Tren";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(2131492907, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        ViewUtils.setupView(view);
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.frame_carrusel), TrainCarsFragment::applyInsets);

        super.onViewCreated(view, b);

        setupRecyclerView(view);

        metroActivity.openCloudItem(ContenidosNube.Ubicacion2.FALDON);
    }


}
