/*
 * Creates the queue on first use from the application object, and sends every add and cancel
 * through it.
 */
package com.telratix.lib.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telratix.lib.YiziApplication;

/**
 * The app's one Volley queue. Requests are tagged so that a screen can cancel its own.
 */
public class RequestManager {

	private static RequestQueue queue;

	/**
	 * synchronized so that two threads asking at once cannot each build a queue.
	 */
	private static synchronized RequestQueue getQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(YiziApplication.getInstance());
		}
		return queue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves whatever tag the request already had.
		if (tag != null) {
			request.setTag(tag);
		}
		getQueue().add(request);
	}

	public static void cancelAll(Object tag) {
		getQueue().cancelAll(tag);
	}

	public static void cancelAll() {
		// A filter that accepts every request cancels all queued and running ones, whatever their
		// tag.
		getQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	public static void cancel(Object tag) {
		cancelAll(tag);
	}

	public static void cancelRequest(Object tag) {
		cancelAll(tag);
	}

	public static void cancelRequests(Object tag) {
		cancelAll(tag);
	}
}
