package app.ui.outline;

import com.google.android.material.shape.ShapePath;

/**
 * Draws the path of the region where two edges meet.
 */
public class CornerTreatment {

    /**
     * Plain corners are not cut corners; CutCornerTreatment returns true.
     */
    boolean isCutCorner() {
        return false;
    }

    /**
     * Draws only a straight line to (angle, 0), ignoring interpolation and radius.
     */
    public void getCornerPath(float angle, float interpolation, float radius, ShapePath shapePath) {
        shapePath.lineTo(angle, 0);
    }
}
