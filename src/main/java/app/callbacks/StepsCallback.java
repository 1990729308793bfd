/*
 * Single method onStepsLoaded receives a raw List of unchecked element type.
 */
package app.callbacks;

import java.util.List;

public interface StepsCallback {
    void onStepsLoaded(List steps);
}
