/*
 * Settings screen backed by the bbmf_prefs file that MainActivity also reads. It listens to every
 * change in that file. While auto_clean is on, it recomputes the first trigger from clean_time and
 * clean_frequency and sets a repeating wakeup alarm that broadcasts the cache-clear action; with
 * auto_clean off it cancels that alarm. Preference clicks open the privacy page, the clean log or
 * the shared interstitial, and a banner follows the activity lifecycle.
 */
package cn.brirovia.cacheclear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.LinearLayout;

import cn.brirovia.cacheclear.util.CallLogCleaner;

import com.menue.adlibs.admob.AdMob;
import com.menue.adlibs.admob.AdMobInterstitial;

import java.util.Calendar;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private CharSequence[] frequencyEntries;
	private Preference logPref;
	private Preference interadPref;
	private Preference privacyPref;
	private ListPreference frequencyPref;
	private SharedPreferences prefs;

	private AdMob adMob;
	private AdcApplication adcApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Must come before addPreferencesFromResource so the inflated preferences read and write
		// bbmf_prefs instead of the default file.
		getPreferenceManager().setSharedPreferencesName("bbmf_prefs");  
		addPreferencesFromResource(R.xml.setting);
		prefs = getSharedPreferences("bbmf_prefs",Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		frequencyPref = (ListPreference)findPreference("clean_frequency");
		// clean_frequency holds a 1-based index into the list entries, so the default "2" shows
		// entries[1].
		int frequency = Integer.parseInt(prefs.getString("clean_frequency", "2").trim());
		frequencyEntries = frequencyPref.getEntries();
		frequencyPref.setSummary(frequencyEntries[frequency-1]);
		
		logPref = findPreference("clean_log");
		interadPref=findPreference("interad");
        logPref.setOnPreferenceClickListener(new PreferenceClickHandler());
        interadPref.setOnPreferenceClickListener(new PreferenceClickHandler());
		privacyPref = findPreference("privacy_policy");
		
		privacyPref.setOnPreferenceClickListener(new PreferenceClickHandler());
		
		/*admob*/
		adMob = new AdMob(this);
		adMob.set("YOUR_BANNER_AD_UNIT_ID");
		adMob.buildAd();
		adMob.start((LinearLayout)findViewById(R.id.openxad));
		
		adcApp = (AdcApplication)getApplication();
		adcApp.setAd(new AdMobInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID").load());
	}

	@Override
	protected void onResume() {
		super.onResume();
		adMob.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		adMob.pause();
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		adMob.destroy();
		// Replaces the listener set by the interad handler, whose onAdClosed uses this activity as
		// context, with one that does nothing.
		adcApp.getAd().setListener(new AdMobInterstitial.Listener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailed() {}
		});
	}
	
	

	/**
	 * Fires for a change to any key in bbmf_prefs and reschedules from scratch each time.
	 * clean_time is split at the colon into hour and minute, and the calendar starts as today at
	 * that time with seconds and milliseconds zeroed.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if(prefs.getBoolean("auto_clean", true))
		{
			String cleanTime = prefs.getString("clean_time", "9:00");
			int hour = Integer.parseInt(cleanTime.substring(0, cleanTime.indexOf(":")));
			int min = Integer.parseInt(cleanTime.substring(cleanTime.indexOf(":") + 1));
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int curHour=calendar.get(Calendar.HOUR_OF_DAY);
			int curMin = calendar.get(Calendar.MINUTE);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			int frequency = Integer.parseInt(prefs.getString("clean_frequency", "2").trim());
			
			switch(frequency)
			{
				case 1:
					//12 hours
					if(curHour>hour||(curHour==hour&&curMin>min))
					{
						if(hour<12)
						{
							calendar.add(Calendar.HOUR_OF_DAY, 12);
						}
						else
						{
							calendar.add(Calendar.DAY_OF_YEAR, 1);
							calendar.add(Calendar.HOUR_OF_DAY, -12);
						}
					}
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_HALF_DAY);
					break;
				case 2:
					//24 hours
					if(curHour>hour||(curHour==hour&&curMin>min))
					{
						calendar.add(Calendar.DAY_OF_YEAR, 1);
					}
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY);
					break;
				case 3:
					//2days
					calendar.add(Calendar.DAY_OF_YEAR, 2);
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY*2);
					break;
				case 4:
					//3days
					calendar.add(Calendar.DAY_OF_YEAR, 3);
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY*3);
					break;
				case 5:
					//1week
					calendar.add(Calendar.DAY_OF_YEAR, 7);
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, min);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY*7);
					break;
				case 6:
					//1hour
					calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(hour, min, 1));
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_HOUR);
					break;
				case 7:
					//2hours
					calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(hour, min, 2));
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_HOUR*2);
					break;
				case 8:
					//3hours
					calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(hour, min, 3));
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_HOUR*3);
					break;
				case 9:
					//4hours
					calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(hour, min,4));
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_HOUR*4);
					break;
				case 10:
					//8hours
					calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(hour, min, 8));
					scheduleAlarm(this,calendar.getTimeInMillis(),AlarmManager.INTERVAL_HOUR*8);
					break;
				}
			
			// Refreshed here because changing the list value also triggers this callback.
			frequencyPref.setSummary(frequencyEntries[frequency-1]);
		}
		else
		{
			cancelAlarm(this);
		}
	}

	/**
	 * Request code 0 and the fixed action make this PendingIntent match the one cancelAlarm
	 * builds, since Intent matching ignores flags. FLAG_CANCEL_CURRENT drops any earlier one, and
	 * setRepeating replaces the alarm set for a matching intent. RTC_WAKEUP uses wall-clock time,
	 * so firstTime is in epoch milliseconds.
	 */
	public static void scheduleAlarm(Context mContext,long firstTime,long timeInterval){
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
		intent.setAction("cn.brirovia.cacheclear.action.CACHECLEAR");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, timeInterval, pendingIntent);
	}

	public static void cancelAlarm(Context mContext){
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction("cn.brirovia.cacheclear.action.CACHECLEAR");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);
	}

	/**
	 * One instance per preference, dispatching on the key; it returns true for every click, listed
	 * key or not, marking it handled.
	 */
	class PreferenceClickHandler implements Preference.OnPreferenceClickListener{

		@Override
		public boolean onPreferenceClick(Preference preference) {
			if(preference.getKey().equals("privacy_policy")){
				Uri uri = Uri.parse(getString(R.string.privacy_policy_url));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			else if(preference.getKey().equals("clean_log")){
				Intent it = new Intent(SettingActivity.this, CleanLogActivity.class);
				// CLEAR_TOP reuses an existing CleanLogActivity in the task instead of stacking a
				// second copy.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
			else if (preference.getKey().equals("interad")) {
				// Shows the shared interstitial. Once it closes, a fresh one is loaded into the
				// application for the next show.
				adcApp.getAd().setListener(new AdMobInterstitial.Listener() {
					@Override
					public void onAdLoaded() {}
					@Override
					public void onAdClosed() {
						adcApp = (AdcApplication)getApplication();
						adcApp.setAd(new AdMobInterstitial(SettingActivity.this, "YOUR_INTERSTITIAL_AD_UNIT_ID").load());
					}
					@Override
					public void onAdFailed() {}
				});
				adcApp.getAd().show();
			}
			return true;
		}
		
	}  

}
