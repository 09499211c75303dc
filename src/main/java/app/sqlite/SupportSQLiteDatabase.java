/*
 * Contract for an open SQLite database handle. It reports the path and open and transaction state,
 * lists attached databases, runs queries from raw text, from a SupportSQLiteQuery, or with a
 * CancellationSignal, compiles reusable statements, and executes SQL with or without bound
 * arguments. It is Closeable, so the handle is released through close.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SupportSQLiteDatabase extends Closeable {

    String getPath();

    boolean isOpen();

    boolean inTransaction();

    void G();

    void T();

    void e();

    List getAttachedDbs();


    Cursor query(SupportSQLiteQuery query);
    Cursor query(String sql);
    Cursor queryWithSignal(SupportSQLiteQuery query, CancellationSignal cancellationSignal);

    SupportSQLiteStatement compileStatement(String sql);

    void execSql(String sql);

    void execSqlWithArgs(String sql, Object[] bindArgs);

}
