package com.beldelin.mk.libs.inappad;

import android.graphics.Bitmap;
import android.text.Html;

/**
 * Fields are static, so every instance and the constructor share one image and URL. The last write
 * wins.
 */
public class InAppAdData {
	private static Bitmap mImage;
	private static String mUrl;
	
	public InAppAdData(Bitmap image, String url){
		mImage = image;
		mUrl = url;
	}
	
	public static Bitmap getImage(){
		return mImage;
	}
	
	/**
	 * The URL passes through Html.fromHtml, so HTML entities in it are decoded. Null before any
	 * ad is set.
	 */
	public static CharSequence getUrl(){
		return mUrl == null ? null : Html.fromHtml(mUrl);
	}

	public static void setData(Bitmap image, String url) {
		mImage = image;
		mUrl = url;
	}
	
}
