/*
 * Adapts an Android SQLiteProgram to the StatementBinder interface, forwarding each bind call and
 * close unchanged. Parameter indexes follow SQLite's 1-based numbering.
 */
package app.sqlite;

import R.StatementBinder;

import android.database.sqlite.SQLiteProgram;

class SqliteProgramBinder implements StatementBinder {
    private final SQLiteProgram program;

    SqliteProgramBinder(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void close() {
        program.close();
    }

    @Override
    public void bindString(int index, String value) {
        // SQLiteProgram rejects a null string or blob with IllegalArgumentException; null values
        // go through bindNull.
        program.bindString(index, value);
    }

    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }
}
