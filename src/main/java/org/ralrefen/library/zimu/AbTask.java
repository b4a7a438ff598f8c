package org.ralrefen.library.zimu;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an item's getList on a background thread and hands the result to its update on the main
 * thread.
 */
public class AbTask {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void execute(final AbTaskItem item) {
		final AbTaskListListener listener = item.getListener();
		if (listener == null) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final List<?> result = listener.getList();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.update(result);
					}
				});
			}
		});
	}
}
