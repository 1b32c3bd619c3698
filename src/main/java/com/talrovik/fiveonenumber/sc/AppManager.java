package com.talrovik.fiveonenumber.sc;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps every open activity of the app, so that all of them can be closed at once (log out,
 * forced update). BaseActivity and BaseFragmentActivity add themselves in onCreate and remove
 * themselves in onDestroy.
 */
public class AppManager {

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {

	}

	public static AppManager getAppManager() {
		return SingletonHolder.INSTANCE;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every registered activity that is not finishing yet, the newest first, and empties
	 * the stack.
	 */
	public void finishAllActivity() {
		List<Activity> activities = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	private static final class SingletonHolder {
		private static final AppManager INSTANCE = new AppManager();
	}

}
