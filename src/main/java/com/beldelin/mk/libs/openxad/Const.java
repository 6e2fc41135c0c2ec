/*
 * Holds the ad library's shared settings and helpers: the ad endpoint and JSON keys, the drawing
 * size chosen from screen density, the run flag, interval and package name that OpenXad sets, and
 * static helpers for downloading a bitmap and checking connectivity. All state is static, so every
 * view and fetch in the process sees the same values. OpenXad must be constructed before getImage
 * is called, because that method locks on the instance stored in mainActivity.
 */
package com.beldelin.mk.libs.openxad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Const {

	/* 広告配信を行うURI */
	public static final String URI_OPENX_AD = "http://ads.example/json.php?zone_id=1";

	/**
	 * Appended after the zone URI, followed by APP_PACKAGE, to form the request URL that
	 * OpenXAdJson sends.
	 */
	public static final String URI_BUILDER_PARAM_PACKAGE = "&package=";

	/* JSONの要素「image」「url」の取得 */
	public static final String CATEGORY_IMAGE = "image";
	public static final String CATEGORY_URL = "url";

	/* 各デバイスDensity */
	protected static final int DENSITY_LDPI = 0;		// 120dpi
	protected static final int DENSITY_MDPI = 1;		// 160dpi
	protected static final int DENSITY_HDPI = 2;		// 240dpi
	protected static final int DENSITY_XDPI = 3;		// 320dpi
	protected static final int DENSITY_XXDPI = 4;		// 480dpi

	/**
	 * Size in pixels that OpenXAdView fills with the ad; these defaults match density 2.0 and stay
	 * in place when density exceeds 3.0, since setDensity then changes nothing.
	 */
	public static int canvasHeight = 100;
	public static int canvasWidth = 640;

	public static OpenXad mainActivity;

	/**
	 * Checked on every timer tick in OpenXAdView, so changing it pauses or resumes fetching
	 * without rescheduling; AD_INTERVAL, by contrast, is read only when a view is constructed.
	 */
	public static boolean AD_RUN = false;
	public static int AD_INTERVAL = 5000;
	public static String APP_PACKAGE = "";

	/**
	 * Downloads and decodes the image at imageURL, returning null when the connection fails or the
	 * stream can't be decoded as a bitmap.
	 */
	public static Bitmap getImage(String imageURL){
		URL url;
		Bitmap b = null;
		// Locking on the shared OpenXad instance lets only one download run at a time across
		// threads.
		synchronized (mainActivity) {
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
				url = new URL(imageURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();
				b = BitmapFactory.decodeStream(input);
			} catch (IOException e) {
				Log.i("JsonManager.getImage", "画像の取得に失敗");
			} finally {
				// Runs on both success and failure, closing the stream before disconnecting so no
				// connection is left open.
				try {
					if (input != null) input.close();
				} catch (IOException e) {
				}
				if (connection != null) connection.disconnect();
			}
		}

		return b;
	}

	/**
	 * ネットワーク接続状態の確認
	 * TRUE:通信可能 FALSE:通信不可能
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// An active network that isn't connected yet, such as one still connecting, counts as
		// unavailable.
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * デバイスのDensityを取得
	 */
	public static void setDensity(Activity mainActivity){
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Each bucket scales the 320x50 ad by the density and rounds down: at 0.75 that is 240 by
		// 37.5, stored as 240x37; at 1.5 it is 480x75.
		if( dm.density <= 0.75 ){
			canvasHeight = 37;
			canvasWidth = 240;
		} else if ( dm.density <= 1.0 ){
			canvasHeight = 50;
			canvasWidth = 320;
		} else if ( dm.density <= 1.5 ){
			canvasHeight = 75;
			canvasWidth = 480;
		} else if ( dm.density <= 2.0 ){
			canvasHeight = 100;
			canvasWidth = 640;
		} else if ( dm.density <= 3.0 ){
			canvasHeight = 150;
			canvasWidth = 960;
		}
	}
}
