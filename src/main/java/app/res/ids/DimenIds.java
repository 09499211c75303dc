/*
 * Three consecutive int id constants, exposed as static finals for other code.
 */
package app.res.ids;

/**
 * Resource id constants.
 */
public abstract class DimenIds {
	public static final int FIRST = 0x7f0700a0;
	public static final int SECOND = 0x7f0700a1;
	public static final int THIRD = 0x7f0700a2;
}
