/*
 * Keeps the most recently fetched ad image and its click URL in static fields, written by
 * OpenXAdJson on the timer thread and read by OpenXAdView on the UI thread through synchronized
 * accessors.
 */
package com.beldelin.mk.libs.openxad;

import android.graphics.Bitmap;
import android.text.Html;

/**
 * Bitmapオブジェクトを保持するクラス
 *
 */
public class OpenXAdData {

	private static Bitmap mImage;

	private static String mUrl;

	/**
	 * The constructor also writes the static fields, so all instances share one image and URL.
	 */
	public OpenXAdData(Bitmap image, String url) {
		mImage = image;
		mUrl = url;
	}

	public static synchronized Bitmap getImage() {
		return mImage;
	}

	public static synchronized CharSequence getUrl() {
		return mUrl == null ? null : Html.fromHtml(mUrl);
	}

	/**
	 * データをセットする。
	 * @param image
	 * @param url
	 */
	public static synchronized void setData(Bitmap image, String url) {
		mImage = image;
		mUrl = url;
	}
}
