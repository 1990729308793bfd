/*
 * Positional parameter setters, one for each value kind, closable when done; BoundQuery writes its
 * arguments through these.
 */
package R;

import java.io.Closeable;

public interface StatementBinder extends Closeable {
    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);
}
