/*
 * A compiled, bindable program that executes either as an update/delete returning an int or as an
 * insert returning a long.
 */
package app.sqlite;

public abstract interface SupportSQLiteStatement extends SupportSQLiteProgram {
    int executeUpdateDelete();

    long executeInsert();
}
