/*
 * Screen that scans installed apps for cached data on a background thread each time it resumes or
 * refresh is pressed, lists those with cache, and can clear it all. The scan thread reports
 * progress through progressHandler and hands rows to finishHandler, so the shared AppItemList
 * singleton that the adapter reads is filled on the main thread. ClearCacheTask measures the total
 * cache, calls requestFreeStorage, then empties the list, shows the amount and logs it. Tapping a
 * row opens the system details screen for that package, and the banner ad follows the activity's
 * pause, resume and destroy calls.
 */
package cn.brirovia.cacheclear;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brirovia.cacheclear.util.AppItem;
import cn.brirovia.cacheclear.util.AppItemList;
import cn.brirovia.cacheclear.util.CacheSizeCalculator;

import com.menue.adlibs.admob.AdMob;
import com.menue.adlibs.admob.AdmobInterstitialBuilder;

import java.util.List;

public class CacheListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView noCacheView, haveCacheView;
	private Button refreshButton, oneKeyButton;
	private ListView cacheListView;

	private PackageManager packageManager;
	private CacheSizeCalculator cacheCleaner;
	/**
	 * Time of the last finished clean-all, or 0 after each resume. A scan that runs within 5
	 * minutes (300000 ms) of a clean adds no rows, so the list stays empty and the no-cache text
	 * shows.
	 */
	private long lastCleanTime;
	/** The latest scan. An older one stops and adds no more rows once a newer one starts. */
	private volatile ScanTask currentScan;
	private CacheListAdapter adapter;
	public Boolean enabled = true;
	private ProgressDialog progressDialog = null;
	/**
	 * Set by the dialog's button and cleared when a scan starts; the scan loop checks it before
	 * each app and stops early.
	 */
	private boolean cancelled = false;

	private AdcApplication app;
	private AdMob adMob;

	/**
	 * Runs on the main thread: 1234 shows the count and total of the listed caches, 1235 shows the
	 * no-cache text.
	 */
	Handler finishHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1234) {
				showCacheTotal();
			} else if (msg.what == 1235) {
				showNoCache();
			}
		}
	};

	/**
	 * Main-thread channel from ScanTask: 2 opens the dialog sized to the app count, 0 updates it
	 * per app, and 1 ends the scan.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// update
				haveCacheView.setVisibility(View.VISIBLE);
				String label = getResources().getString(R.string.scanning);
				haveCacheView.setText(label + msg.obj);
				// arg1 is the 0-based app index, so after the first app the bar reads 1 and after
				// the last it equals the max set by message 2.
				int pos = msg.arg1 + 1;
				progressDialog.setProgress(pos);
				break;
			case 1:
				// finish
				refreshButton.setEnabled(true);
				oneKeyButton.setEnabled(true);
				removeMessages(4);
				// Row runnables were posted to finishHandler before the scan thread sent this
				// message, and both handlers use the main looper, so every row of this scan is
				// already in the list when its size is checked.
				if (AppItemList.getInstance().size() > 0) {
					finishHandler.sendEmptyMessage(1234);
				} else {
					finishHandler.sendEmptyMessage(1235);
				}
				progressDialog.dismiss();
				break;
			case 2:
				// init
				cacheListView.setVisibility(View.VISIBLE);
				progressDialog.setMax(msg.arg1);
				progressDialog.show();
				break;
			case 4:
				// Re-posts itself every 500 ms until message 1 removes the pending copy.
				sendEmptyMessageDelayed(4, 500);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_clean);
		// The dialog must exist before any scan starts, because the progress handler shows and
		// updates it.
		initProgressDialog();
		initViews();
		bindListeners();
		initMoreAppButton();

		adMob = new AdMob(this);
		adMob.set("ca-app-pub-0000000000000000/0000000000");
		adMob.buildAd();
		adMob.start((LinearLayout) findViewById(R.id.openxad));

		// The interstitial is stored on the application object and released through it in
		// onDestroy.
		app = (AdcApplication) getApplication();
		app.setInterstitial(new AdmobInterstitialBuilder(this,
				"ca-app-pub-0000000000000000/0000000001").build());
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(CacheListActivity.this);
		progressDialog.setIndeterminate(false);
		// Back cannot dismiss the dialog; it closes only through its button, which also stops the
		// scan via the cancelled flag, or through the finish message.
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(getResources().getString(R.string.console),
				new ProgressDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelled = true;
					}
				});
	}

	private void initMoreAppButton() {
		ImageView moreappbutton = (ImageView) findViewById(R.id.tacoty_cross_more_app);
		moreappbutton.setVisibility(View.VISIBLE);
		moreappbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://apps.example/"));
				startActivity(myWebLink);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		noCacheView = (TextView) findViewById(R.id.no_cache);
		haveCacheView = (TextView) findViewById(R.id.have_cache);

		refreshButton = (Button) findViewById(R.id.re_fresh);
		// Both buttons stay disabled until the first scan's finish message enables them, so
		// neither refresh nor clean-all can start before a scan completes.
		refreshButton.setEnabled(false);

		oneKeyButton = (Button) findViewById(R.id.one_key);
		oneKeyButton.setEnabled(false);

		cacheListView = (ListView) findViewById(R.id.cache_list);

		adapter = new CacheListAdapter(CacheListActivity.this);
		cacheListView.setAdapter(adapter);
	}

	private void bindListeners() {
		refreshButton.setOnClickListener(this);
		oneKeyButton.setOnClickListener(this);
		cacheListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.re_fresh) {
			// Clearing the list first and then replacing currentScan makes any older scan still
			// running stop and drop the rows it has pending.
			AppItemList.getInstance().clear();
			new Thread(currentScan = new ScanTask()).start();
		}
		if (v.getId() == R.id.one_key) {
			// Varargs pass the Integer[][] itself as the params array, which is why doInBackground
			// can cast it back; its contents are not read.
			new ClearCacheTask().execute(new Integer[][] { { 0 } });
		}
	}

	private class ScanTask implements Runnable {

		@Override
		public void run() {
			cancelled = false;
			List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(0);
			int size = appInfos.size();
			if (progressHandler != null) {
				Message m1 = progressHandler.obtainMessage(2);
				m1.arg1 = size;
				progressHandler.sendMessage(m1);
			}
			// The loop ends at the end of the list, when the dialog button sets cancelled, or when
			// a newer scan replaces this one; in every case the finish message below is still
			// sent.
			for (int i = 0; (i < size) && (!cancelled) && (currentScan == this); i++) {
				ApplicationInfo currentAppInfo = appInfos.get(i);
				CacheSizeCalculator calculator = new CacheSizeCalculator();
				long cacheSize = calculator.getPackageCacheSize(CacheListActivity.this,
						currentAppInfo.packageName);
				// Apps whose calculated size is 0 or less get no row but still move the progress
				// bar on.
				if (cacheSize > 0) {
					final AppItem appItem = new AppItem();
					if (currentAppInfo.loadIcon(packageManager).equals(null)) {
						appItem.setIcon(packageManager.getDefaultActivityIcon());
					} else {
						appItem.setIcon(currentAppInfo.loadIcon(packageManager));
					}
					appItem.setLabel(currentAppInfo.loadLabel(packageManager).toString());
					appItem.setSize(cacheSize);
					appItem.setPackageName(currentAppInfo.packageName);
					if ((System.currentTimeMillis() - lastCleanTime) > 300000) {
						// more than 5 min since the last clean, so the list is updated
						finishHandler.post(new Runnable() {
							@Override
							public void run() {
								// Checked again on the main thread, because a refresh may have
								// replaced this scan after the row was posted.
								if (currentScan == ScanTask.this) {
									AppItemList.getInstance().add(appItem);
								}
							}
						});
					}
				}
				if (progressHandler != null) {
					Message msg = progressHandler.obtainMessage(0);
					msg.obj = currentAppInfo.loadLabel(packageManager).toString();
					msg.arg1 = i;
					progressHandler.sendMessage(msg);
				}
			}
			if (progressHandler != null) {
				progressHandler.sendEmptyMessage(1);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	class ClearCacheTask extends AsyncTask {
		private long cleanedSize = 0;

		@Override
		protected Object doInBackground(Object[] params) {
			return clearAllCache((Integer[][]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showCleanResult((String) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			showCleaningProgress((String[]) values);
		}

		/**
		 * Publishes one progress step per listed app, then measures the whole cache total before
		 * calling requestFreeStorage, so cleanedSize holds the amount present before freeing for
		 * showCleanResult to display.
		 */
		protected String clearAllCache(Integer[]... params) {
			String result = null;
			cacheCleaner = new CacheSizeCalculator();
			for (int i = 0; i < AppItemList.getInstance().size(); i++) {
				publishProgress(new String[] { AppItemList.getInstance().get(i).getLabel() });
			}
			cleanedSize = cacheCleaner.getTotalCacheSize(CacheListActivity.this);
			result = getResources().getString(R.string.totalclearcache);
			cacheCleaner.requestFreeStorage(CacheListActivity.this);
			return result;
		}

		/**
		 * Runs on the main thread after the background work. It empties the list and refreshes the
		 * view, shows the amount from cleanedSize, and sets lastCleanTime so that scans in the
		 * next 5 minutes add no rows.
		 */
		protected void showCleanResult(String result) {
			super.onPostExecute(result);
			// Emptied here on the main thread, where the list view reads the list.
			AppItemList.getInstance().clear();
			adapter.notifyDataSetChanged();
			String string = getResources().getString(R.string.cleancomplete);
			haveCacheView.setVisibility(View.VISIBLE);
			haveCacheView.setText(string);
			noCacheView.setVisibility(View.VISIBLE);

			String str = String.format(
					getResources().getString(R.string.totalclearcache),
					Formatter.formatFileSize(CacheListActivity.this, cleanedSize));
			noCacheView.setText(str);
			// log the clean record.
			lastCleanTime = System.currentTimeMillis();
			saveCleanLog(CacheListActivity.this, cleanedSize);
		}

		/**
		 * Every step shows the same fixed cleaning text; the app label passed in is not displayed.
		 */
		protected void showCleaningProgress(String... progress) {
			noCacheView.setVisibility(View.VISIBLE);
			String result = getResources().getString(R.string.cleaning);
			noCacheView.setText(result);
			super.onProgressUpdate(progress);
		}

	}

	class CacheListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public CacheListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		/**
		 * Returns null for any position; rows are read straight from AppItemList by index.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// The count is read live from the singleton, so any change to it must be followed by
			// notifyDataSetChanged on the main thread.
			return AppItemList.getInstance().size();
		}

		public final class ViewHolder {
			ImageView icon;
			TextView appName;
			TextView cacheInfo;
		}

		/**
		 * Sums the sizes of the rows now listed, e.g. rows of 1200 and 800 bytes give 2000.
		 */
		public long getTotalCacheSize() {
			int len = AppItemList.getInstance().size();
			long size = 0;
			for (int i = 0; i < len; i++) {
				size += AppItemList.getInstance().get(i).getSize();
			}
			return size;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder viewHolder = null;
				// A recycled row reuses the holder stored in its tag; a new row is inflated once
				// and its child views are cached in a new holder.
				if (convertView != null) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.cache_clean_items, null);
					viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
					viewHolder.appName = (TextView) convertView.findViewById(R.id.appname);
					viewHolder.cacheInfo = (TextView) convertView.findViewById(R.id.cacheinfo);
					convertView.setTag(viewHolder);
				}

				viewHolder.icon.setImageDrawable(AppItemList.getInstance().get(position)
						.getIcon());
				viewHolder.appName.setText(AppItemList.getInstance().get(position).getLabel());
				String cache = context.getResources().getString(R.string.cache);
				viewHolder.cacheInfo.setText(String.format(cache)
						+ Formatter.formatFileSize(context, AppItemList.getInstance()
								.get(position).getSize()));
			} catch (IndexOutOfBoundsException e) {
				// Any failure, such as a position past the end after the list was cleared, is
				// printed, and the row view is returned as it was.
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * API 9 and above use the details settings action with a package: URI; older releases start
	 * the settings component directly, with the extra key "pkg" on API 8 and the longer key on
	 * earlier releases.
	 */
	private void openAppSettings(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and above
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(uri);
		} else { // below 2.3
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
					: "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		adMob.pause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset so the scan started below always adds its rows, even right after a clean.
		lastCleanTime = 0;
		noCacheView.setVisibility(View.GONE);

		// Must be assigned before the scan thread starts, because ScanTask reads it at once.
		packageManager = getPackageManager();
		// Every resume, including a return from a details screen, rebuilds the list from a fresh
		// scan.
		AppItemList.getInstance().clear();
		try {
			new Thread(currentScan = new ScanTask()).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		adMob.resume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.getInterstitial().release();
		adMob.destroy();
	}

	private void showCacheTotal() {
		noCacheView.setVisibility(View.GONE);
		haveCacheView.setVisibility(View.VISIBLE);
		String cacheStr = getResources().getString(R.string.totalcache);
		// Count and total both come from the current list, e.g. 3 rows totalling 2000 bytes fill
		// the two slots of the totalcache text.
		String fmtstr = Formatter.formatFileSize(this, adapter.getTotalCacheSize());
		haveCacheView.setText(String.format(cacheStr, adapter.getCount(), fmtstr));
		adapter.notifyDataSetChanged();
	}

	private void showNoCache() {
		// With nothing listed, clean-all is disabled again right after the finish message enabled
		// it.
		oneKeyButton.setEnabled(false);
		haveCacheView.setVisibility(View.VISIBLE);
		haveCacheView.setText(R.string.nocache);
		noCacheView.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Prepends a "millis_size;" entry to the clear_log string, so the newest comes first, and
	 * keeps at most 20 entries; like the clean notification, it runs only below Android M.
	 */
	public void saveCleanLog(Context context, long cleanedSize) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"cache_clear_log", Context.MODE_PRIVATE);
		String last = preferences.getString("clear_log", "");
		String logs[] = last.split(";");
		// keep the newest 20 check result
		if (logs.length > 19) {
			// With 20 or more entries stored, the oldest is dropped. The log ends in ';', so
			// searching back from length-2 finds the separator before the last entry, e.g.
			// "a;b;c;" keeps "a;b;". An empty log splits into one empty piece and is never
			// trimmed.
			last = last.substring(0, last.lastIndexOf(";", last.length() - 2) + 1);
		}
		StringBuilder builder = new StringBuilder();
		builder.append(System.currentTimeMillis() + "_" + cleanedSize + ";");
		builder.append(last);
		preferences.edit().putString("clear_log", builder.toString()).commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position maps directly to the AppItemList index, the same order the adapter shows.
		openAppSettings(this, AppItemList.getInstance().get(position).getPackageName());
	}
}
