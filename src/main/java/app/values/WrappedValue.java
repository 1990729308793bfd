/*
 * Abstract holder for one non-null value: checkNotNull throws NullPointerException on null,
 * getKind always returns 1, and getValueClass gives the value's runtime class.
 */
package app.values;

import holders.ValueHolder;
import com.bumptech.glide.util.Preconditions;

public abstract class WrappedValue implements ValueHolder {

    protected final Object value;

    public WrappedValue(final Object value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final int getKind() {
        return 1;
    }

    @Override
    public final Object get() {
        return value;
    }

    @Override
    public Class getValueClass() {
        return value.getClass();
    }

    @Override
    public void clear() {
    }
}
