/*
 * Activity that shows a fixed list of five apps to promote, each with a localized name and icon,
 * and opens an app's market page when its row is tapped. onCreate builds the list with
 * initCrossListData, wraps it in CrossItemAdapter and wires a back image that finishes the
 * activity. Each CrossItemBean derives its market URL from the package name and records whether
 * that package is already installed by calling checkApkExist on the activity.
 */
package com.beldelin.puzzle.cross;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelin.puzzle.cross.sdk.R;

import java.util.ArrayList;

public class CrossPromoteActivity extends Activity {

	private static final String TAG = "CrossPromote";
	
	/**
	 * Intent extra key whose string value onCreate stores in eventId; if the extra is absent,
	 * eventId is null.
	 */
	public static final String EVENT_ID_KEY = "eventId";
	
    private ListView mCrossListLV;
    private LayoutInflater mFactory;

    private CrossItemAdapter mListAdapter;
    
    private ImageView mBackIV;
    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requestWindowFeature throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tacoty_cross_app_list);
        eventId = getIntent().getStringExtra(EVENT_ID_KEY);
        // Kept for the adapter, which inflates every row with it.
        mFactory = LayoutInflater.from(this);
        
        mCrossListLV = (ListView) findViewById(R.id.cross_app_list);
        // Each bean built here queries PackageManager for its install state, so those lookups run
        // on the main thread during onCreate.
        ArrayList<CrossItemBean> tmpList = initCrossListData();
        mListAdapter = new CrossItemAdapter(tmpList);
        mCrossListLV.setAdapter(mListAdapter);
        
        
        mBackIV = (ImageView) findViewById(R.id.cross_title_back);
        mBackIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
        });
    }

    
    /**
     * Builds the list in display order; each entry pairs a tag, a name from string resources, a
     * package, an icon resource, and the same ranking 4.5 and comment count 235.
     */
    private ArrayList<CrossItemBean> initCrossListData() {
    	ArrayList<CrossItemBean> crossAppList = new ArrayList<CrossItemBean>();
    	
    	String tmpName = getResources().getText(R.string.tacoty_cross_amazingsudoku).toString();
    	String tmpPackage = "cn.brirovia.nj.amazingsudoku";
    	CrossItemBean tmpBean = new CrossItemBean("Sudoku", tmpName, tmpPackage, R.drawable.tacoty_cross_amazingsudoku, 4.5f, 235);
    	crossAppList.add(tmpBean);
    	
    	tmpName = getResources().getText(R.string.tacoty_cross_applock).toString();
    	tmpPackage = "cn.brirovia.applock.international";
    	tmpBean = new CrossItemBean("AppLock", tmpName, tmpPackage, R.drawable.tacoty_cross_applock, 4.5f, 235);
    	crossAppList.add(tmpBean);
    	
    	tmpName = getResources().getText(R.string.tacoty_cross_cacheclear).toString();
    	tmpPackage = "cn.brirovia.cacheclear";
    	tmpBean = new CrossItemBean("CacheClear", tmpName, tmpPackage, R.drawable.tacoty_cross_cacheclear, 4.5f, 235);
    	crossAppList.add(tmpBean);
    	
    	tmpName = getResources().getText(R.string.tacoty_cross_batterysaver).toString();
    	tmpPackage = "cn.brirovia.batterysave.international";
    	tmpBean = new CrossItemBean("BatterySaver", tmpName, tmpPackage, R.drawable.tacoty_cross_batterysaver, 4.5f, 235);
    	crossAppList.add(tmpBean);
    	
    	tmpName = getResources().getText(R.string.tacoty_cross_systemoptimize).toString();
    	tmpPackage = "cn.brirovia.systemoptimize";
    	tmpBean = new CrossItemBean("SystemOptimize", tmpName, tmpPackage, R.drawable.tacoty_cross_systemoptimize, 4.5f, 235);
    	crossAppList.add(tmpBean);
    	
    	return crossAppList;
    }
    
    /**
     * Non-static inner class, so each bean holds the activity and can call checkApkExist during
     * construction.
     */
    private class CrossItemBean {
    	private String mAppName;
    	private String mPackage;
    	private String mMarketUrl;
    	private int mIconResId;
    	private float mRanking;
    	private int mComment;
    	private boolean mInstall;
    	
    	private String mAppTag;
    	
    	CrossItemBean(String appTag, String appName, String packageName, 
    			int appIconResId, float ranking, int comment) {
    		mAppTag = appTag;
    		mAppName = appName;
    		mPackage = packageName;
    		mIconResId = appIconResId;
    		mRanking = ranking;
    		mComment = comment;
    		mMarketUrl = "market://details?id=" + packageName;
    		// Install state is captured once at construction and isn't rechecked if the app is
    		// installed later while the list is open.
    		mInstall = checkApkExist(packageName);
    	}

		public String getAppTag() {
			return mAppTag;
		}
    	
		String getAppName() {
    		return mAppName;
    	}

		void setAppName(String mAppName) {
			this.mAppName = mAppName;
		}

		String getPackage() {
			return mPackage;
		}

		void setPackage(String mPackage) {
			this.mPackage = mPackage;
		}

		int getIcon() {
			return mIconResId;
		}

		void setIcon(int appIconResId) {
			this.mIconResId = appIconResId;
		}

		String getMarketUrl() {
			return mMarketUrl;
		}

		void setMarketUrl(String mMarketUrl) {
			this.mMarketUrl = mMarketUrl;
		}

		float getRanking() {
			return mRanking;
		}

		void setRanking(float mRanking) {
			this.mRanking = mRanking;
		}

		int getComment() {
			return mComment;
		}

		void setComment(int mComment) {
			this.mComment = mComment;
		}

		boolean isInstall() {
			return mInstall;
		}

		void setInstall(boolean mInstall) {
			this.mInstall = mInstall;
		}
    }
    
    /**
     * Returns false for null or empty names without asking PackageManager; otherwise true when
     * getApplicationInfo finds the package and false on NameNotFoundException.
     * GET_UNINSTALLED_PACKAGES also matches packages removed but with data retained.
     */
    private boolean checkApkExist(String packageName) {
    	boolean tmpSts = false;
		if (packageName == null || "".equals(packageName))
			return tmpSts;
		try {
			ApplicationInfo tmpInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES );
			if(tmpInfo != null)
				tmpSts = true;
		}catch(PackageManager.NameNotFoundException e) {
			tmpSts = false;
		}
		return tmpSts;
	}
    
    /**
     * If no activity can handle the market URI, the ActivityNotFoundException is logged and the
     * tap does nothing.
     */
    private void openMarketURL(String marketURL){
    	try{
			Uri tmpUri = Uri.parse(marketURL);
			Intent intent = new Intent(Intent.ACTION_VIEW,tmpUri);
			startActivity(intent);
			
		}catch (ActivityNotFoundException e) {
            Log.e (TAG,e.toString());
          
        }
    }
    
    private class CrossItemAdapter extends BaseAdapter {

    	private ArrayList<CrossItemBean> mArrayList = new ArrayList<CrossItemBean>();
    	
    	/**
    	 * Keeps the passed list itself, replacing the field's initial empty list.
    	 */
    	CrossItemAdapter(ArrayList<CrossItemBean> arrayList) {
    		mArrayList = arrayList;
    	}
		
    	public int getCount() {
			return mArrayList.size();
		}

		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		/**
		 * The row id is the position itself.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on each call without using convertView, sets its icon and name from
		 * the bean at position, and attaches a click listener; position is final, so the listener
		 * opens the market page of that row's bean.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View tmpView = mFactory.inflate(R.layout.tacoty_cross_app_item, null);
			((ImageView) tmpView.findViewById(R.id.cross_app_icon)).setImageResource(mArrayList.get(position).getIcon());
			((TextView) tmpView.findViewById(R.id.cross_app_name)).setText(mArrayList.get(position).getAppName());
			tmpView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openMarketURL(mArrayList.get(position).getMarketUrl());
				}
			});
			return tmpView;
		}
    	
    }
}
