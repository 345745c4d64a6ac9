/*
 * Process-wide registry that each activity's onCreate appends itself to, in creation order.
 * getInstance returns the eagerly created instance, and the class offers no removal.
 */
package com.pririren.haimi.ui;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/** 记录打开的界面 */
public class ExitApplication {

	private static ExitApplication instance = new ExitApplication();
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
