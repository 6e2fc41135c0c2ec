/*
 * Reads one package's cache size and asks the system to free cached data, both by reflectively
 * calling PackageManager methods that report back through binder observer callbacks. It also
 * clears recent-search suggestion histories and empties the clipboard. The size query is
 * synchronous: the caller blocks on a latch until the observer fires, and the result travels
 * through a static field that every call shares. The free-storage request returns at once and is
 * sized from the data partition's total bytes.
 */
package cn.brirovia.cacheclear;

import android.content.ClipData;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.SearchRecentSuggestions;
import android.text.ClipboardManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CacheClearUtil {

	private static long cachesize = 0;

	/**
	 * 获取APK内部缓存
	 * 
	 * @param packagename
	 * @param packagemanager
	 * @return
	 */
	public static long getcachesizebypkg(String packagename,
			PackageManager packagemanager) {
		final CountDownLatch countdownlatch = new CountDownLatch(1);
		try {
			Class<?>[] typeArgs = new Class[2];
			typeArgs[0] = String.class;
			typeArgs[1] = IPackageStatsObserver.class;

			// getMethod looks the method up on the runtime class at call time; if the platform has
			// no such public method, the NoSuchMethodException lands in the catch below.
			Method getpackagesizemethod = packagemanager.getClass().getMethod(
					"getPackageSizeInfo", typeArgs);
			getpackagesizemethod.invoke(packagemanager, packagename,
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats stats,
								boolean succeeded) throws RemoteException {
							// Runs on a binder thread, not the caller's; the write happens before
							// countDown, so the awaiting caller sees the new value.
							cachesize = stats.cacheSize;
							countdownlatch.countDown();

						}

					});
			// Blocks the caller until onGetStatsCompleted counts down. If an exception is thrown,
			// the method returns 0.
			countdownlatch.await();
		} catch (Exception e) {
			cachesize = 0;
		}
		return cachesize;
	}

	/**
	 * 清除app缓存
	 * 
	 * @param packagemanager
	 */
	public static void cleanallappcache(PackageManager packagemanager) {
		try {
			Class<?>[] typeArgs = new Class[2];
			typeArgs[0] = long.class;
			typeArgs[1] = IPackageDataObserver.class;

			Method deletecachemethod = packagemanager.getClass().getMethod(
					"freeStorageAndNotify", typeArgs);			
			Object[] valueArgs = new Object[2];
			// The target free space is the data partition's total size minus one byte, so a 16 GB
			// partition gives a 16 GB − 1 request; a null data path makes it −1.
			valueArgs[0] = getEnvironmentSize() - 1;
			valueArgs[1] = new IPackageDataObserver.Stub() {
					@Override
					public void onRemoveCompleted(String packageName,
							boolean succeeded) throws RemoteException {
					}
				};
			deletecachemethod.invoke(packagemanager, valueArgs);
		} catch (Exception e) {
			// Reflection or invocation failures are only printed; the caller gets no signal.
			e.printStackTrace();
		}

	}

	/**
	 * 获取数据分区的总大小
	 * 
	 * @return
	 */
	private static long getEnvironmentSize() {
		File path = Environment.getDataDirectory();
		long result = 0;
		if (null != path) {
			StatFs stat = new StatFs(path.getPath());
			// The block count is widened to long before multiplying so the product cannot overflow
			// int: 4,000,000 blocks of 4096 bytes is 16,384,000,000 bytes.
			result = ((long) stat.getBlockCount()) * stat.getBlockSize();
		}
		return result;
	}

	public static void cleanGmail(Context context) {
		String AUTHORITY = "com.google.android.gmail.SuggestionProvider";
		try {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					context, AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.clearHistory();
		} catch (Exception e) {
		}

	}

	public static void cleanMarket(Context context) {
		String AUTHORITY = "com.android.vending.SuggestionsProvider";
		PackageManager packageManager = context.getPackageManager();
		// Lists the content providers visible to the app and switches to the alternate authority
		// only on an exact match; otherwise the default string stays.
		List<ProviderInfo> pi = packageManager.queryContentProviders(null,
				0, 0);
		int piSize = pi.size();
		for (int i = 0; i < piSize; i++) {
			if (pi.get(i).authority
					.equals("com.google.android.finsky.RecentSuggestionsProvider")) {
				AUTHORITY = "com.google.android.finsky.RecentSuggestionsProvider";
				break;
			}
		}
		// Unlike cleanGmail, nothing here catches exceptions, so failures reach the caller.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
				context, AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		suggestions.clearHistory();

	}

	public static void cleanClipboard(Context context) {
		// Below API 11 only the android.text ClipboardManager exists, so empty text is set through
		// it; from API 11 on, a plain-text ClipData with empty content replaces the primary clip.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText("");
		} else {
			ClipData clipData = ClipData.newPlainText("Label", "");
			android.content.ClipboardManager cm = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(clipData);
		}
	}

}
