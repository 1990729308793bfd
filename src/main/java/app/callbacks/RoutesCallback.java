/*
 * Single method onRoutesLoaded takes a raw List with no element type.
 */
package app.callbacks;

import java.util.List;

public interface RoutesCallback {
    void onRoutesLoaded(List routes);
}
