/*
 * A bindable statement that runs either as an insert or as an update or delete.
 */
package R;

public interface SqlStatement extends StatementBinder {
    long executeInsert();

    int executeUpdateDelete();
}
