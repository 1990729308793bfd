/*
 * Adds execution to SqliteProgramBinder by keeping the same SQLiteStatement under its own type.
 * executeInsert returns the new row id or -1, and executeUpdateDelete returns the affected row
 * count.
 */
package app.sqlite;

import R.SqlStatement;

import android.database.sqlite.SQLiteStatement;

class SqliteStatementWrapper extends SqliteProgramBinder implements SqlStatement {
    private final SQLiteStatement statement;

    SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
