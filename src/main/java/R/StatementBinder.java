package R;

import java.io.Closeable;

/**
 * Positional binders; indices start at 1, as BoundQuery.bindAll supplies them.
 */
public interface StatementBinder extends Closeable {
    void bindBlob(int i, byte[] bArr);

    void bindDouble(int i, double d);

    void bindLong(int i, long j);

    void bindNull(int i);

    void bindString(int i, String str);
}
