/*
 * Supplies SQL text together with a way to bind its arguments to a statement.
 */
package R;

public interface SqlQuery {
    void bind(StatementBinder statementBinder);

    String getSql();
}
