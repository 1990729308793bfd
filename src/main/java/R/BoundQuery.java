/*
 * Pairs a SQL string with positional arguments and writes them into a StatementBinder, mapping
 * each Java value to one of the binder's five bind calls. bind delegates to bindAll with the
 * stored array. bindAll walks that array in order, so a query built with only a SQL string binds
 * nothing.
 */
package R;

public final class BoundQuery implements SqlQuery {
    /**
     * Kept exactly as passed, without a copy; null when the one-argument constructor is used.
     */
    private final Object[] bindArgs;
    private final String sql;


    public BoundQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }
    /**
     * Float is widened to double, and Integer, Short and Byte are widened to long. Boolean is
     * stored as 1 or 0. Any other type, for example a Character, throws IllegalArgumentException
     * naming the value and the index.
     */
    private static void bindArgument(StatementBinder statement, int index, Object arg) {
        if (arg == null) {
            statement.bindNull(index);
        } else if (arg instanceof byte[]) {
            statement.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            statement.bindDouble(index, ((Float) arg).floatValue());
        } else if (arg instanceof Double) {
            statement.bindDouble(index, ((Double) arg).doubleValue());
        } else if (arg instanceof Long) {
            statement.bindLong(index, ((Long) arg).longValue());
        } else if (arg instanceof Integer) {
            statement.bindLong(index, ((Integer) arg).longValue());
        } else if (arg instanceof Short) {
            statement.bindLong(index, ((Short) arg).longValue());
        } else if (arg instanceof Byte) {
            statement.bindLong(index, ((Byte) arg).longValue());
        } else if (arg instanceof String) {
            statement.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            statement.bindLong(index, ((Boolean) arg).booleanValue() ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    // Bind indices are 1-based.
    public static void bindAll(StatementBinder statement, Object[] bindArgs) {
        // A null array binds nothing, while a null element inside the array is bound as SQL NULL
        // rather than skipped.
        if (bindArgs != null) {
            int i = 0;
            for (Object obj : bindArgs) {
                // Incrementing before the call gives {"a", 5} the indices 1 and 2.
                i++;
                bindArgument(statement, i, obj);
            }
        }
    }


    @Override
    public void bind(StatementBinder statement) {
        bindAll(statement, bindArgs);
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    public BoundQuery(String sql) {
        this(sql, null);
    }
}
