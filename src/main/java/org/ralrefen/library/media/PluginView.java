/*
 * Supplies the View that XMVideoPanel.addPluginView passes on to the media controller.
 */
package org.ralrefen.library.media;

import android.view.View;

public interface PluginView {
	public View getView();
}
