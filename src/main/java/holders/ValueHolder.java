package holders;

/**
 * A held value: its kind, the value, the value's class, and clear() to let it go (see
 * app.values.WrappedValue).
 */
public interface ValueHolder {
    int getKind();

    Object get();

    Class getValueClass();

    void clear();
}
