package occupancy;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Registered on the car adapter in showCars; both overrides only call the base implementation.
 */
class TrainCarsObserver extends RecyclerView.AdapterDataObserver {

    final TrainCarsFragment fragment;

    TrainCarsObserver(TrainCarsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(int positionStart, int itemCount) {
        super.b(positionStart, itemCount);
    }

    @Override
    public void d(int positionStart, int itemCount) {
        super.d(positionStart, itemCount);
    }
}
