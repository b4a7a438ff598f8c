package org.ralrefen.library.zimu;

import java.util.List;

/**
 * Work of an AbTaskItem: getList runs on a background thread, update then gets its result on the
 * main thread.
 */
public interface AbTaskListListener {

	List<?> getList();

	void update(List<?> paramList);
}
