/*
 * Holds shared static ad state: parallel arrays of bundled banner images and click-through links,
 * the banner canvas size, and the run flag and refresh period that the ad view's timer reads. The
 * view picks a random index and passes it to both adImage and adUrl, so the two arrays must stay
 * the same length. setDensity replaces the default canvas size with one matched to the screen.
 * getImage downloads a bitmap over HTTP, serialized on mainActivity.
 */
package com.beldelin.mk.libs.inappad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import com.beldelin.puzzle.cross.sdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Const {
    protected static final int DENSITY_XXDPI = 4;
    protected static final int DENSITY_XDPI = 3;
    protected static final int DENSITY_HDPI = 2;
    protected static final int DENSITY_MDPI = 1;
    protected static final int DENSITY_LDPI = 0;
    
    /**
     * Serves as the lock in getImage, so it must be assigned before that call; if it is null, the
     * synchronized block throws NullPointerException.
     */
    public static InAppAd mainActivity;

    public static int[] MK_AD_IMAGE = {
    	R.drawable.inappad_1,
    	R.drawable.inappad_2,
    	R.drawable.inappad_3,
    	R.drawable.inappad_4,
    	R.drawable.inappad_5,
    	R.drawable.inappad_6,
    	R.drawable.inappad_7,
    	R.drawable.inappad_8,
    	R.drawable.inappad_9,
    	R.drawable.inappad_10,
    	R.drawable.inappad_11,
    };
    public static String[] MK_AD_URL = {
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210599&_image=210608&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210600&_image=210609&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210601&_image=210610&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210602&_image=210611&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210603&_image=210612&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210604&_image=210613&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210605&_image=210614&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210606&_image=210615&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210607&_image=210616&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210608&_image=210617&d=1",
    	"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210609&_image=210618&d=1",
    };
    
    public static int canvasHeight = 100;
    public static int canvasWidth = 640;
    
    /**
     * While this is false, the ad view's timer ticks do nothing; AD_INTERVAL is the tick period in
     * milliseconds.
     */
    public static boolean AD_RUN = false;
    public static int AD_INTERVAL = 9000;

    /**
     * id must be in 0..10, or ArrayIndexOutOfBoundsException is thrown.
     */
    public static String adUrl(int id){
		return MK_AD_URL[id];
	}
	
	public static Bitmap adImage(Context c, int id){
		Resources r=c.getResources();
		// Decodes the resource anew on each call; nothing is cached.
		return BitmapFactory.decodeResource(r, MK_AD_IMAGE[id]);
	}
	
	public static String APP_PACKAGE = "";
	


	public static Bitmap getImage(String imageURL){
		Bitmap b=null;
		// Only one download runs at a time across all callers.
		synchronized(mainActivity){
	        InputStream input = null;
	        HttpURLConnection connection = null;
			try {
				URL url = new URL(imageURL);
				connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        input = connection.getInputStream();
		        // Yields null when the stream is not a decodable image; an IOException also leaves
		        // null, after logging.
		        b = BitmapFactory.decodeStream(input);
			} catch (IOException e) {
				Log.i("JsonManager.getImage", "画像の取得に失敗");
			} finally {
				try {
					if (input != null) input.close();
				} catch (IOException e) {
				}
				if (connection != null) connection.disconnect();
			}
			return b;
		}
	}

	public static void setDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
		// Each tier is the 320x50 base scaled by density and truncated: 0.75 gives 240x37.5,
		// stored as 37, and 3.0 gives 960x150. A density above 3.0 matches no branch and keeps the
		// current size.
		if( dm.density <= 0.75 ) {
			// DENSITY_LDPI
			canvasHeight = 37;
			canvasWidth = 240;
		} else if( dm.density <= 1.0 ) {
			// DENSITY_MDPI
			canvasHeight = 50;
			canvasWidth = 320;
		} else if( dm.density <= 1.5 ) {
			// DENSITY_HDPI
			canvasHeight = 75;
			canvasWidth = 480;
		} else if( dm.density <= 2.0 ) {
			// DENSITY_XHDPI
			canvasHeight = 100;
			canvasWidth = 640;
		} else if( dm.density <= 3.0 ) {
			// DENSITY_XXHDPI
			canvasHeight = 150;
			canvasWidth = 960;
		}
	}

}
