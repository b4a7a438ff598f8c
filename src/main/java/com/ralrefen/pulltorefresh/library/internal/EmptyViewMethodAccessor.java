/*
 * Declares two ways to set an empty-state view, a public one and an internal one.
 */
package com.ralrefen.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public abstract void setEmptyView(View emptyView);

	public abstract void setEmptyViewInternal(View emptyView);

}
