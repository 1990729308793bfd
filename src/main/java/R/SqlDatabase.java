/*
 * Declares the database operations the other code depends on: transaction control, executing
 * statements, queries that return Android cursors, and compiling statements, with close inherited
 * from Closeable.
 */
package R;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
    void beginTransaction();

    void endTransaction();

    void execNoArgs(String sql);

    void execSQL(String sql, Object[] bindArgs);

    List getAttachedDbs();

    String getPath();

    boolean inTransaction();

    boolean isOpen();

    Cursor query(SqlQuery sqlQuery);

    void setTransactionSuccessful();

    Cursor rawQuery(SqlQuery query, CancellationSignal cancellationSignal);

    Cursor rawQuery(String query);

    SqlStatement compileStatement(String sql);
}
