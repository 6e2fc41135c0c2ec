/*
 * Runs the same clean as MainActivity's clean-all but without a layout, confirmation or ad:
 * onCreate starts ProgressCleanTask at once. The task sums every installed package's cache size in
 * the background, logs the total, frees storage, clears some user data, opens CleanListActivity
 * with the total and then finishes this activity.
 */
package cn.brirovia.cacheclear;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import cn.brirovia.cacheclear.util.CacheSizeCalculator;

import java.util.List;

public class ProgressActivity extends Activity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar and no content view, so the progress dialog is the only thing shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The clean starts immediately on creation; the Long argument is never read.
		new ProgressCleanTask().execute(0L);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	class ProgressCleanTask extends AsyncTask<Long, Integer, Long>{

		private ProgressDialog progressDialog;
		private long totalSize=0;

		protected void onPreExecute(){
			progressDialog = new ProgressDialog(ProgressActivity.this);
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
			for(int i = 0; i < count; i++)
			{
				ApplicationInfo aInfo = packages.get(i);
				CacheSizeCalculator calculator = new CacheSizeCalculator();
				// Summed before freeStorage, so the total is cache present before clearing.
				totalSize += calculator.getPackageCacheSize(ProgressActivity.this,aInfo.packageName);
			}
			// Three fixed progress steps rather than per-package progress.
			publishProgress(30);
			if(totalSize>0)
			{
				saveClearLog(ProgressActivity.this,totalSize);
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
			CacheClearHelper.clearGmailSuggestions(getBaseContext());
			CacheClearHelper.clearClipboard(getBaseContext());
			CacheClearHelper.clearRecentSuggestions(getBaseContext());
			progressDialog.dismiss();
			Intent intent=new Intent(ProgressActivity.this,CleanListActivity.class);
			intent.putExtra("widgetCacheCleanSize", aLong);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Finishes after launching the result screen so this blank activity does not remain in
			// the back stack.
			finish();
			super.onPostExecute(aLong);
		}
	}
	
	/**
	 * Same log format as MainActivity.saveClearLog: newest "time_size;" entry first, the oldest
	 * dropped once more than 19 are stored, written only below Android M.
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
