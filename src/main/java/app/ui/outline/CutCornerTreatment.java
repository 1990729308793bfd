package app.ui.outline;

import com.google.android.material.shape.ShapePath;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

/** This class is responsible for defining the shape of a cut corner. */
public final class CutCornerTreatment extends CornerTreatment {
    private final float size;

    /**
     * Creates a CutCornerTreatment, which is responsible for defining the shape of a cut corner.
     *
     * @param size The size of the cut that is to be done at each corner.
     */
    public CutCornerTreatment(float size) {
        // Stored slightly smaller than the requested size
        this.size = size - 1E-3f;
    }

    @Override
    boolean isCutCorner() {
        return true;
    }

    @Override
    public void getCornerPath(float angle, float interpolation, float radius, ShapePath shapePath) {
        float right;
        float left;
        // right and left are equal up to rounding: the two legs of a 45° cut. A requested size of
        // 10 is stored as 9.999, giving about 7.07 each.
        right = (float) (size * sqrt(2) / 2);
        left = (float) sqrt(pow(size, 2) - pow(right, 2));

        // Draws a V centred on interpolation with tip at size − size·√2. With stored size 9.999
        // the points are (x−7.07, 2.93), (x, −4.14) and (x+7.07, 2.93).
        shapePath.moveTo(interpolation - right, (float) -((size * sqrt(2)) - size) + left);
        shapePath.lineTo(interpolation, (float) -((size * sqrt(2)) - size));
        shapePath.lineTo(interpolation + right, (float) -((size * sqrt(2)) - size) + left);
    }
}
