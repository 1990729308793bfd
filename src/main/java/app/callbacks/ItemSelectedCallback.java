/*
 * Receives one ItemModel through onItemSelected, the interface's only method.
 */
package app.callbacks;

import app.model.ItemModel;

public interface ItemSelectedCallback {
    void onItemSelected(ItemModel item);
}
