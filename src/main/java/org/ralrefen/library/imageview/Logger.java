/*
 * Declares five one-letter methods, each taking a tag and a message, each overloaded with an extra
 * Throwable, and all ten returning an int.
 */
package org.ralrefen.library.imageview;

public interface Logger {
	public abstract int d(final String tag, final String msg);

	public abstract int v(final String tag, final String msg);

	public abstract int e(final String tag, final String msg);

	public abstract int d(final String tag, final String msg,
			final Throwable tr);

	public abstract int v(final String tag, final String msg,
			final Throwable tr);

	public abstract int e(final String tag, final String msg,
			final Throwable tr);

	public abstract int i(final String tag, final String msg);

	public abstract int i(final String tag, final String msg,
			final Throwable tr);

	public abstract int w(final String tag, final String msg);

	public abstract int w(final String tag, final String msg,
			final Throwable tr);

}
