/*
 * Application class that, after the ad library's startup runs, builds one analytics tracker from
 * the GoogleAnalytics singleton and holds it in a field.
 */
package cn.brirovia.cacheclear;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.menue.adlibs.admob.AdmobApplication;

public class AdcApplication extends AdmobApplication {
	private Tracker tracker;

	@Override
	public void onCreate() {
		// Obtain the shared Tracker instance.
		super.onCreate();
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker("UA-00000000-0");
			tracker.a(true);

		}
	}

}
