/*
 * Sends screen views and user events to the Matomo tracker held by MetroApplication, behind the
 * Tracker interface. Each instance made through create records one Matomo download event as soon
 * as it is built. trackAction sends the same event as trackEvent but with an empty label.
 */
package app.analytics;

import org.matomo.sdk.extra.TrackHelper;

import android.app.Activity;

import es.eltara.metroandroid.MetroApplication;

public class MetroTracker implements Tracker {
	
	private Activity activity;

    private org.matomo.sdk.Tracker tracker;
	
	private MetroTracker(Activity activity) {
		this.activity = activity;
        // The activity's Application must be a MetroApplication, or this cast throws
        // ClassCastException.
        this.tracker = ((MetroApplication)activity.getApplication()).getTracker();
        TrackHelper.track().download()
                .with(this.tracker);
	}
	
	public static MetroTracker create(Activity activity) {
		return new MetroTracker(activity);
	}

	/*
	 * (non-Javadoc)
	 * @see app.analytics.Tracker#trackScreen(java.lang.String, java.lang.String)
	 */
	@Override
	public void trackScreen(String permalink, String nombre) {
		// The permalink gets a leading slash, so "lineas" is reported as the screen path
		// "/lineas".
		TrackHelper.track().screen("/" + permalink)
		               .title(nombre).with(this.tracker);
	}

	/*
	 * (non-Javadoc)
	 * @see app.analytics.Tracker#trackEvent(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void trackEvent(String nombre, String action, String label) {
		TrackHelper.track()
			       .event(action, label)
			       .name(nombre).with(this.tracker);
	}

	/*
	 * (non-Javadoc)
	 * @see app.analytics.Tracker#trackAction(java.lang.String, java.lang.String)
	 */
	@Override
	public void trackAction(String nombre, String action) {
		// The label is an empty string, not null.
		TrackHelper.track()
		               .event(action, "")
		               .name(nombre).with(this.tracker);
	}
}
