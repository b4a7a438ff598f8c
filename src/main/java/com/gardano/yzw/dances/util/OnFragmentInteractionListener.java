/*
 * Callback through which a fragment passes an arbitrary object to its host.
 */
package com.gardano.yzw.dances.util;

public interface OnFragmentInteractionListener {
	public void onFragmentInteraction(Object object);
}
