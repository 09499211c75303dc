/*
 * Target for positional argument binding, with one method per SQLite storage type;
 * SimpleSQLiteQuery.bindAll calls these starting at index 1.
 */
package app.sqlite;

import java.io.Closeable;

public interface SupportSQLiteProgram extends Closeable {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);
}
