/*
 * Immutable pairing of SQL text with positional arguments. bindTo hands the arguments to a
 * SupportSQLiteProgram, and the public static bindAll applies the same Java-type-to-SQLite-type
 * mapping for any caller with an argument array.
 */
package app.sqlite;

public final class SimpleSQLiteQuery implements SupportSQLiteQuery {
    private final String sql;
    private final Object[] bindArgs;

    public SimpleSQLiteQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        // The array is stored as passed, not copied, so changing its elements before bindTo
        // changes what gets bound.
        this.bindArgs = bindArgs;
    }

    public SimpleSQLiteQuery(String sql) {
        // Passing null means bindTo binds nothing, which suits SQL with no placeholders.
        this(sql, (Object[])null);
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        bindAll(statement, this.bindArgs);
    }

    /**
     * Float and Double bind as double, and Long, Integer, Short and Byte widen to long. Boolean
     * becomes 1 or 0, so true binds as 1L. Any other type, such as a Date, throws
     * IllegalArgumentException naming the value and its index.
     */
    private static void bindArgument(SupportSQLiteProgram statement, int index, Object arg) {

        if (arg == null) {
            statement.bindNull(index);
        } else if (arg instanceof byte[]) {
            statement.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            statement.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            statement.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            statement.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            statement.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            statement.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            statement.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            statement.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            statement.bindLong(index, (Boolean) arg ? 1L : 0L);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    public static void bindAll(SupportSQLiteProgram statement, Object[] bindArgs) {
        // A null array binds nothing, and an empty array leaves the loop with zero iterations.
        if (bindArgs != null) {
            int length = bindArgs.length;


            // bind indices are 1-based
            for (int i = 0; i < length; ++i) {
                Object arg = bindArgs[i];
                bindArgument(statement, i + 1, arg);
            }


        }
    }
}
