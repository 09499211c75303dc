/*
 * Supplies SQL text plus a bindTo step that writes its arguments into a program before execution,
 * as SimpleSQLiteQuery does.
 */
package app.sqlite;

public abstract interface SupportSQLiteQuery {
    public abstract String getSql();

    public abstract void bindTo(SupportSQLiteProgram program);
}
