/*
 * Callback that receives a community post with its new praise state.
 */
package com.gardano.yzw.yzq;

import com.gardano.yzw.model.YZQCommunity;

public interface UpdateCallback {
	public void setIsPraised(YZQCommunity mYZQCommunit, int isPraised);
}
