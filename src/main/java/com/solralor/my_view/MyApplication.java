/*
 * Keeps the Application instance, set in onCreate, and a list of live activities that MyActivity
 * adds and removes; exit finishes each one and empties the list.
 */
package com.solralor.my_view;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens so that exit() closes the whole app.
 */
public class MyApplication extends Application {
	/**
	 * This stays null until onCreate runs, so getInstance returns null before then.
	 */
	private static MyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void exit() {
		// The loop runs over a copy, so removeActivity can change the live list without disturbing
		// it.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
