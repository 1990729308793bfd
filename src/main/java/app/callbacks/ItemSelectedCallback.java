package app.callbacks;

import model.ItemModel;

/**
 * Invoked with the selected ItemModel as the only argument.
 */
public interface ItemSelectedCallback {
    void onItemSelected(ItemModel item);
}
