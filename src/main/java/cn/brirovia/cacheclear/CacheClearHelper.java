/*
 * Static helpers that clear device leftovers. One asks the package manager, through reflection, to
 * free cached data on the data partition. Two clear saved search-suggestion history for two
 * providers, but only on releases before Android M, and one empties the clipboard. The methods
 * share no state and can be called in any order, each working only on the Context or
 * PackageManager it is given.
 */
package cn.brirovia.cacheclear;

import android.content.ClipData;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.SearchRecentSuggestions;
import android.text.ClipboardManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class CacheClearHelper {
    private static long storageSize = 0;
    /**
     * 释放系统缓存，使系统删除可以删除的缓存单元
     * @param pm
     */
    public static void freeStorage(PackageManager pm) {
        // freeStorageAndNotify is looked up by name at runtime, so any failure, such as a missing
        // method, a refused permission or an invocation error, lands in the catch and is only
        // printed. The requested byte count is the whole data partition size minus one, so the
        // request covers nearly the entire partition.
        try {
            Class<?>[] params = {Long.TYPE, IPackageDataObserver.class};
            Method m = pm.getClass().getMethod("freeStorageAndNotify", params);
            // The observer's callback is empty, so this method returns without waiting for the
            // result or learning it.
            m.invoke(pm, getDataPartitionSize() - 1, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName,
                        boolean succeeded) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns total capacity, not free space. The block count is widened to long before
     * multiplying, so the product cannot overflow int: 1,000,000 blocks of 4096 bytes give
     * 4,096,000,000, past the int range. Returns 0 when the data directory is null.
     */
    private static long getDataPartitionSize() {
        long size = 0;
        File file = Environment.getDataDirectory();
        if (null != file) {
            StatFs statFs = new StatFs(file.getPath());
            size = ((long)statFs.getBlockCount()) * statFs.getBlockSize();
        }
        return size;
    }
    
    /**
     * 清除Gmail搜索记录
     * @param context
     */
    public static void clearGmailSuggestions(Context context) {
        // On Android M and later this method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, "com.google.android.gmail.SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.clearHistory();      //清除了。
        }
    }
    
    /**
     * 清除应用商店搜索记录
     * @param context
     */
    public static void clearRecentSuggestions(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // A null process name with uid 0 lists every content provider. The default authority stays
        // unless a provider with the finsky authority is found, in which case that one is cleared
        // instead.
        List<ProviderInfo> results = packageManager.queryContentProviders(null, 0, 0);
        int count = results.size();
        String auth = "com.android.vending.SuggestionsProvider";
        for (int i = 0; i < count; i++) {
            if ((results.get(i).authority).equals("com.google.android.finsky.RecentSuggestionsProvider")) {
                auth = "com.google.android.finsky.RecentSuggestionsProvider";
                break;
            }
        }
        // The provider scan above runs on every release, but the history is only cleared before
        // Android M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, auth, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.clearHistory();      //清除了。
        } 
    }

    /**
     * 清空粘贴板
     * @param context
     */
    public static void clearClipboard(Context context) {
        // Before Honeycomb the older text-only ClipboardManager is blanked. From Honeycomb on, the
        // primary clip is replaced with an empty plain-text clip labelled Label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
            clipboard.setText("");
        } else {
            ClipData clip = ClipData.newPlainText("Label", "");
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);
        }
    }
}
