/*
 * Adapter observer that TrainCarsFragment.showCars registers; both callbacks only defer to the
 * base class, and the fragment it holds is not read here.
 */
package occupancy;

import androidx.recyclerview.widget.RecyclerView;

class TrainCarsObserver extends RecyclerView.AdapterDataObserver {

    final TrainCarsFragment fragment;

    TrainCarsObserver(TrainCarsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
    }
}
