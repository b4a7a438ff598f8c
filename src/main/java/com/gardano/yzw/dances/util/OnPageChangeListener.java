/*
 * Callback reporting a page change by index, together with a Bundle of arguments.
 */
package com.gardano.yzw.dances.util;

import android.os.Bundle;

public interface OnPageChangeListener {
	public void onPageChange(int index, Bundle arg);

}
