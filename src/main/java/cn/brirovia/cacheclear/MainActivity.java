/*
 * Main screen of the cleaner. It first settles ad consent, which is asynchronous, and only then
 * calls initApp from a consent callback; initApp wires the buttons, shows used and total storage,
 * starts the banner, schedules checks and loads the shared interstitial. After a confirmation
 * dialog, the clean-all button runs MainCleanTask. That task sums every installed package's cache
 * size on a worker thread, logs the total, asks CacheClearHelper to free storage, clears some user
 * data on the UI thread and opens CleanListActivity with the total. isInited records that initApp
 * has run, so lifecycle callbacks that touch the banner wait for it.
 */
package cn.brirovia.cacheclear;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brirovia.cacheclear.util.AlarmScheduler;
import cn.brirovia.cacheclear.util.CacheSizeCalculator;
import cn.brirovia.cacheclear.util.StorageStats;
import cn.brirovia.cacheclear.view.ProgressView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.menue.adlibs.admob.AdMob;
import com.menue.adlibs.admob.AdMobInterstitial;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{
	
	private Button btn_cleanall ;
	private Button btn_cleancache;
	private Button btn_cleanhistory;
	private Button btn_settings;
	private Button infoCleanBtn;
	
	private SharedPreferences sp;
	
	/**
	 * Set only after the banner is built in initApp; onResume, onPause and onDestroy return early
	 * while it is false, because adMob stays null until a consent callback has run initApp.
	 */
	private boolean isInited = false; 
	private AdMob adMob;
	/**
	 * Application object holding one interstitial shared across activities; initApp stores a
	 * freshly loaded one here and MainCleanTask shows whichever is held after a clean.
	 */
	private AdcApplication adcApp;
	
	private ProgressView progressView;
	private TextView memoryText;
	private Button leftBtn;
	private Button rightBtn;

	/**
	 * Kept in a field so the listener's onConsentFormLoaded can show the same instance that load
	 * was called on.
	 */
	private ConsentForm form;
	/**
	 * Key in the default shared preferences, not bbmf_prefs, where the consent result is stored as
	 * "0" for personalized ads or "1" otherwise.
	 */
	private static final String ADMOB_AD_NON_PERSONALIZED = "ADMOB_AD_NON_PERSONALIZED";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Final so the anonymous consent-form listener below can write the user's choice through
		// it.
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

		final ConsentInformation consentInfo = ConsentInformation.getInstance(this);
		// The update is asynchronous and initApp runs only from these callbacks, a failed update
		// or form included.
		consentInfo.requestConsentInfoUpdate(new String[]{"YOUR_PUBLISHER_ID"}, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// Outside the EEA the app starts at once. Inside, any status other than UNKNOWN
				// counts as already decided.
				if(!consentInfo.isRequestLocationInEeaOrUnknown()) {
					initApp();
				} else {
					// EEA/UNKNOWN
					if (consentStatus != ConsentStatus.UNKNOWN) {
						initApp();
					} else {
						// SHOW Consent form
						URL privacyUrl = null;
						// A malformed privacy URL only prints a stack trace, and the builder then
						// receives null.
						try {
							privacyUrl = new URL(getString(R.string.privacy_policy_url));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						form = new ConsentForm.Builder(MainActivity.this, privacyUrl)
								.withListener(new ConsentFormListener() {
									@Override
									public void onConsentFormLoaded() {
										form.show();
									}

									@Override
									public void onConsentFormOpened() {
									}

									@Override
									public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
										// Any status other than PERSONALIZED is stored as "1";
										// both branches then start the app.
										if (consentStatus == ConsentStatus.PERSONALIZED) {
											// User wants to see personalized ads
											editor.putString(ADMOB_AD_NON_PERSONALIZED, "0");
											editor.apply();
											initApp();
										} else {
											// User wants to see non-personalized ads
											editor.putString(ADMOB_AD_NON_PERSONALIZED, "1");
											editor.apply();
											initApp();
										}
									}

									// A form error still starts the app.
									@Override
									public void onConsentFormError(String errorDescription) {
										initApp();
									}
								}).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

						// Loading is asynchronous; the form appears only once onConsentFormLoaded
						// fires.
						form.load();
					}
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
				initApp();
			}
		});
	}

	/**
	 * Called from whichever consent callback fires; until it runs, no button has a listener, the
	 * storage label is unset and adMob and adcApp are null.
	 */
	private void initApp() {
		btn_cleanall=(Button)findViewById(R.id.clean_all);
		btn_cleancache=(Button)findViewById(R.id.clean_cache);
		btn_cleanhistory=(Button)findViewById(R.id.clean_history);
		btn_settings=(Button)findViewById(R.id.settings);
		infoCleanBtn=(Button)this.findViewById(R.id.tongxun_clear_btn);
		
		
		btn_cleanall.setOnClickListener(this);
		btn_cleancache.setOnClickListener(this);
		btn_cleanhistory.setOnClickListener(this);
		btn_settings.setOnClickListener(this);
		infoCleanBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到通信记录界面
				Intent intent=new Intent(MainActivity.this,CallActivity.class);
				startActivity(intent);
			}
		});
		// bbmf_prefs is the file SettingActivity's preference screen writes, so auto_clean
		// reflects the user's setting and defaults to on.
		sp = getSharedPreferences("bbmf_prefs",Context.MODE_PRIVATE);
		
		// Schedules only while firstStartCacheClear is still true and then clears it, so later
		// launches skip this; commit writes synchronously before continuing.
		if(sp.getBoolean("auto_clean", true) && sp.getBoolean("firstStartCacheClear", true)){
			CacheClearReceiver.scheduleClean(this,sp);
			sp.edit().putBoolean("firstStartCacheClear", false).commit();
		}

		/*admob*/
		adMob = new AdMob(this);
		adMob.set("YOUR_BANNER_AD_UNIT_ID");
		adMob.buildAd();
		adMob.start((LinearLayout)findViewById(R.id.openxad));
		// Set right after the banner starts so the lifecycle callbacks can rely on adMob being
		// non-null.
		isInited = true;

		//progressView
		progressView = (ProgressView)findViewById(R.id.progress);

		//get used and total size
		long usedSize = StorageStats.getUsedStorage(this);
		long totalSize = StorageStats.getTotalStorage(this);

		progressView.setProgress(usedSize, totalSize);

		// Builds a "used/total" label, each side formatted by Formatter.formatFileSize into a unit
		// it chooses.
		StringBuffer sb = new StringBuffer();
		sb.append(Formatter.formatFileSize(this, usedSize));
		sb.append("/");
		sb.append(Formatter.formatFileSize(this, totalSize));

		//set backgroud pic
		leftBtn = (Button)findViewById(R.id.left_btn);
		rightBtn = (Button)findViewById(R.id.right_btn);

		//btn onTouchListener
		btn_cleanall.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					leftBtn.setBackgroundResource(R.drawable.left_default);
					rightBtn.setBackgroundResource(R.drawable.right_default);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					leftBtn.setBackgroundResource(R.drawable.left_pressed);
					rightBtn.setBackgroundResource(R.drawable.right_pressed);
				}
				return false;
			}
		});
		
		memoryText = (TextView)findViewById(R.id.memory_text);
		memoryText.setText(sb.toString());

		//enable alarmManager
		AlarmScheduler.scheduleMemoryCheck(this);

		adcApp = (AdcApplication)getApplication();
		// Replaces whatever interstitial the application held; the one stored last is what
		// MainCleanTask shows.
		adcApp.setAd(new AdMobInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID").load());

	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 通过MenuInflater将xml定义的菜单资源转换成应用程序的Menu对象
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cache_clear_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/* 根据被选中的菜单id来执行不同的动作 */
		switch (item.getItemId()) {
		case R.id.set: {
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}
		case R.id.more: {
			Intent moreintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/"));  
			startActivity(moreintent); 
			break;
		}
		case R.id.feedback: {
			feedback();
			break;
		}
		case R.id.score: {
			Uri uri = Uri.parse("market://details?id=cn.brirovia.cacheclear");      
			Intent it = new Intent(Intent.ACTION_VIEW, uri);      
			startActivity(it); 
			break;
		}
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/*反馈窗口*/
	private void feedback(){
		new AlertDialog.Builder(this)
		.setTitle(getText(R.string.feedback))
		.setMessage(getText(R.string.feedback_info))
		.setPositiveButton(getText(R.string.feedback_send),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// 发送邮件的代码
				try{
					// Starting the mail activity throws when no app handles mailto; the catch only
					// logs it, so the dialog closes with no effect.
					feedbackSend();
				}catch (Exception e) {
					System.out.println("no send client");
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton(getText(R.string.feedback_close),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		}).show();
	}

	/*mail反馈*/
	private void feedbackSend(){
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:feedback@mail.example"));
		i.putExtra(Intent.EXTRA_SUBJECT, "CacheClear feedback");
		// Body is device model, SDK level and release joined by underscores, then a declaration
		// string on the next line.
		String body = android.os.Build.MODEL 
		+ "_"+ android.os.Build.VERSION.SDK
		+ "_"+ android.os.Build.VERSION.RELEASE
		+ "\n"+ getText(R.string.feedback_declaration) ; 
		i.putExtra(Intent.EXTRA_TEXT, body);      
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clean_all:{
			
			// Not cancelable, so only the two buttons dismiss it; each confirmation builds a new
			// MainCleanTask because an AsyncTask instance can execute only once.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.dailogmessage))
			.setCancelable(false)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id) {	
					new MainCleanTask().execute(0L);
				}
			})
			.setNegativeButton(R.string.console, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
					dialog.cancel();
				}
			});
			builder.show();
			break;
		}
		case R.id.clean_cache:{
			
			startActivity(new Intent(this, CacheListActivity.class));
			break;
		}
		case R.id.clean_history:{
			
			startActivity(new Intent(this, HistoryCleanActivity.class));
			break;
		}
		case R.id.settings:{
		
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}
		default:
			break;
		}
	}

	/**
	 * One full clean: scanning and freeing run on a worker thread, while the dialog and follow-up
	 * clears run on the UI thread; the Long passed to execute is never read.
	 */
	class MainCleanTask extends AsyncTask<Long, Integer, Long>{
		private ProgressDialog progressDialog;
		/**
		 * Accumulated across packages in doInBackground and returned as the task result.
		 */
		private long totalSize=0;

		protected void onPreExecute(){
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle(R.string.cleaning);
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		protected Long doInBackground(Long...longs){
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(0);
			int count = packages.size();
			// Sizes are summed before freeStorage runs, so the total reports cache present before
			// clearing, not bytes confirmed freed.
			for(int i = 0; i < count; i++)
			{
				ApplicationInfo aInfo = packages.get(i);
				CacheSizeCalculator calculator = new CacheSizeCalculator();
				totalSize += calculator.getPackageCacheSize(MainActivity.this,aInfo.packageName);
			}
			// Progress moves in three fixed steps, 30, 50 and 100, rather than per package.
			publishProgress(30);
			// A zero total writes no log entry.
			if(totalSize>0)
			{
				saveClearLog(MainActivity.this,totalSize);
			}
			publishProgress(50);
			CacheClearHelper.freeStorage(pm);
			publishProgress(100);
			return totalSize;
		}

		protected void onProgressUpdate(Integer...values){
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Long aLong){
			// These clears run on the UI thread after the background work, through the base
			// context.
			CacheClearHelper.clearGmailSuggestions(getBaseContext());
			CacheClearHelper.clearClipboard(getBaseContext());
			CacheClearHelper.clearRecentSuggestions(getBaseContext());
			progressDialog.dismiss();
			Intent intent=new Intent(MainActivity.this,CleanListActivity.class);
			intent.putExtra("widgetCacheCleanSize", aLong);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			//展示广告
			adcApp.getAd().show();
			super.onPostExecute(aLong);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!isInited) return;
		adMob.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(!isInited) return;
		adMob.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!isInited) return;
		adMob.destroy();
	}
	/**
	 * Prepends "time_size;" to a semicolon-separated log, but only below Android M. Once the old
	 * log splits into more than 19 pieces, its last (oldest) entry is cut first: for "a;b;c;",
	 * lastIndexOf(";", 4) is 3, so substring keeps "a;b;". With 20 stored entries this keeps 20
	 * after the new one is added; an empty log splits into one empty piece and is kept as it is.
	 */
	public void saveClearLog(Context context,long totalSize) {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences("cache_clear_log", Context.MODE_PRIVATE);
			String oldlog = sharedPreferences.getString("clear_log", "");
			String[] arr =oldlog.split(";");
			String newlog="";
			if(arr.length>19)
			{
				newlog=oldlog.substring(0, oldlog.lastIndexOf(";", oldlog.length()-2)+1);
			}
			else{
				newlog=oldlog;
			}
			sharedPreferences.edit().putString("clear_log", System.currentTimeMillis()+"_"+totalSize+";"+newlog).commit();
		}
	}
}
