/*
 * Forwards reports to a Tracker only when the tracker is not null and the first string (path or
 * category) is neither null nor empty. The remaining arguments are passed on unchecked, so name,
 * action and label may be null or empty.
 */
package app.analytics;

import android.text.TextUtils;

public abstract class TrackerHelper {
	public static void reportScreen(Tracker tracker, String path, String name) {
		if (tracker != null) {
			if (!TextUtils.isEmpty(path)) {
				tracker.trackScreen(path, name);
			}
		}
	}
	
	public static void reportEvent(Tracker tracker, String category, String action, String label) {
		if (tracker != null) {
			if (!TextUtils.isEmpty(category)) {
				tracker.trackEvent(category, action, label);
			}
		}
	}
	
	public static void reportAction(Tracker tracker, String category, String action) {
		if (tracker != null) {
			if (!TextUtils.isEmpty(category)) {
				tracker.trackAction(category, action);
			}
		}
	}
}
