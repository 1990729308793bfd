package app.ui.outline;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

/**
 * A fixed corner size. Fixed corner sizes do not change size when the shape they are applied to
 * change size.
 */
public final class FixedCornerSize implements CornerSize {
    private final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    /**
     * Bounds are ignored; every shape gets the same size.
     */
    @Override
    public float getCornerSize(RectF bounds) {
        return size;
    }

    public float getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FixedCornerSize)) {
            return false;
        }
        FixedCornerSize that = (FixedCornerSize) o;
        // Compared with ==, so a NaN size never equals another instance, while 0.0f equals -0.0f.
        return size == that.size;
    }

    @Override
    public int hashCode() {
        // Boxes size into a Float and hashes it as a one-element array.
        return Arrays.hashCode(new Object[] {size});
    }
}
