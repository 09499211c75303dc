package app.res.ids;

/**
 * Resource id constant.
 */
public abstract class LayoutIds {
	/**
	 * Compile-time constant, so uses are inlined into callers and need recompiling when it
	 * changes.
	 */
	public static final int LAYOUT = 0x7f040305;
}
