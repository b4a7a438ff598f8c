/*
 * Appends each activity passed to addActivity to one static list shared by the whole process.
 */
package com.telratix.lib.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are open, oldest first.
 */
public class ActivityStackManager {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		// Removes only the first matching entry.
		activities.remove(activity);
	}
}
