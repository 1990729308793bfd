package app.analytics;

import M4.e_2;

import O4.f_2;

import android.app.Activity;

import es.eltara.metroandroid.MetroApplication;

public class MetroTracker implements Tracker {
	
	private Activity activity;

    private e_2 tracker;
	
	/**
	 * The activity's application must be a MetroApplication, or this cast throws
	 * ClassCastException.
	 */
	private MetroTracker(Activity activity) {
		this.activity = activity;
        this.tracker = ((MetroApplication)activity.getApplication()).getTracker();
        f_2.d().a()
                .a(this.tracker);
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
		// A leading slash is always added, so "lineas" is reported as "/lineas".
		f_2.d().c("/" + permalink)
		               .d(nombre).c(this.tracker);
	}

	/*
	 * (non-Javadoc)
	 * @see app.analytics.Tracker#trackEvent(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void trackEvent(String nombre, String action, String label) {
		f_2.d()
			       .b(action, label)
			       .d(nombre).c(this.tracker);
	}

	/*
	 * (non-Javadoc)
	 * @see app.analytics.Tracker#trackAction(java.lang.String, java.lang.String)
	 */
	@Override
	public void trackAction(String nombre, String action) {
		// An action is reported as an event with an empty label rather than a null one.
		f_2.d()
		               .b(action, "")
		               .d(nombre).c(this.tracker);
	}
}
