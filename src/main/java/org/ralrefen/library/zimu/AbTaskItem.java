package org.ralrefen.library.zimu;

/**
 * One unit of work for AbTask.
 */
public class AbTaskItem {

	private AbTaskListListener listener;

	public AbTaskListListener getListener() {
		return listener;
	}

	public void setListener(AbTaskListListener listener) {
		this.listener = listener;
	}
}
