package app.ui.outline;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapePath;

/**
 * Base class for treatments that draw the path of a shape's edge.
 */
public abstract class EdgeTreatment {

    /**
     * Resolves the corner size for the given bounds and draws the edge with it.
     *
     * @param shapePath The path the edge is drawn into.
     * @param bounds The bounding box encompassing the shape.
     * @param cornerSize The corner size resolved against {@code bounds}.
     */
    public void getEdgePathForBounds(
            ShapePath shapePath, float angle, float interpolation, RectF bounds, CornerSize cornerSize) {
        // The CornerSize is resolved against bounds and passed on as depth, so cornerSize must be
        // non-null. A FixedCornerSize gives the same depth for any bounds.
        getEdgePath(shapePath, angle, interpolation, cornerSize.getCornerSize(bounds));
    }

    /**
     * Draws the edge into the given path.
     *
     * @param shapePath The path the edge is drawn into.
     * @param angle The angle of the edge, in degrees.
     * @param interpolation The interpolation amount of the shape containing this edge.
     * @param depth The depth of the edge.
     */
    public abstract void getEdgePath(ShapePath shapePath, float angle, float interpolation, float depth);
}
