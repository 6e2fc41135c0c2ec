/*
 * Custom view that shows the current ad and opens its link when touched. On construction it starts
 * a timer whose task, when Const.AD_RUN is set and the network is up, fetches a new ad on the
 * timer thread and posts invalidate to the Handler, so onDraw redraws the stored bitmap on the
 * thread that created the view. Drawing crops the 320x50 image to fill Const's canvas size, and
 * detaching cancels the timer.
 */
package com.beldelin.mk.libs.openxad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OpenXAdView extends View{

	ArrayList<String>taskLogs = new ArrayList<String>();

	/**
	 * Bound to the thread that constructs the view, which is how invalidate gets back onto that
	 * thread from the timer.
	 */
	Handler handler = new Handler();

	private Paint paint = new Paint();

	private Context context;

	private Timer timer;

	public OpenXAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		paint.setStrokeWidth(1);
		paint.setColor(Color.argb(255, 255, 255, 255));

		// Non-daemon timer thread; the first tick runs immediately and later ones every
		// Const.AD_INTERVAL ms as read here, so OpenXad.Start must run before the view is created
		// for its interval to apply.
		timer = new Timer(false);
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				/* 通信可能であれば広告取得を行う */
				if (Const.AD_RUN) {
					// setJsonData is called only when the network check passes, and invalidate is
					// posted only when it returns true.
					if (Const.isNetworkAvailable(OpenXAdView.this.context) && OpenXAdJson.setJsonData()) {
						handler.post(new Runnable() {
							public void run() {
								invalidate();
							}
						});
					}
				}
			}
		}, 0, Const.AD_INTERVAL);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		if (canvas == null){
		} else {
			try {
				/* 320x50の広告画像を中央で切り出してキャンバス全体に描画する */
				float toCanvasScale =calcBitmapScale(Const.canvasWidth, Const.canvasHeight, 320, 50);
				// calcBitmapScale picks the scale that covers the canvas; the excess beyond the
				// canvas, converted back to image pixels and halved, is cropped equally from each
				// side. For a 240x37 canvas: scale 0.75, diffY 0.5, addY about 0.33, giving source
				// rect (0,0,320,49).
				float diffX = (320*toCanvasScale)-Const.canvasWidth;
				float diffY = (50*toCanvasScale)-Const.canvasHeight;

				float addX = (diffX / toCanvasScale) / 2;
				float addY = (diffY / toCanvasScale) / 2;
				Rect rSrc = new Rect((int)addX, (int)addY, (int)(Const.canvasWidth / toCanvasScale + addX), (int)(Const.canvasHeight / toCanvasScale + addY));
				RectF rDest = new RectF(0, 0, Const.canvasWidth, Const.canvasHeight);
				// A NullPointerException while drawing is swallowed below and the frame simply
				// stays blank.
				canvas.drawBitmap(OpenXAdData.getImage(), rSrc, rDest, paint);
			} catch (NullPointerException e) {
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Returns the width ratio unless that leaves the image shorter than the canvas, in which case
	 * the height ratio; for 640x100 against 320x50 both give 2.0.
	 */
	private float calcBitmapScale(int canvasWidth, int canvasHeight, int bmpWidth, int bmpHeight) {
        float scale;
        scale = (float) canvasWidth / bmpWidth;
        float tmp = bmpHeight * scale;
        if (tmp < canvasHeight) {
                scale = (float)canvasHeight / bmpHeight;
        }
        return scale;
	}

	@Override
	 public boolean onTouchEvent(MotionEvent event) {
		// The URL is read on ACTION_DOWN, and returning true for every event consumes all touches
		// on the view.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			/* 広告未取得ならURLがないので何も開かない */
			CharSequence url = OpenXAdData.getUrl();
			if (url == null) {
				break;
			}
			Uri uri = Uri.parse(url.toString());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
			break;
		}
		return true;
	}

	/* ビューが外れたら広告取得を止める */
	@Override
	protected void onDetachedFromWindow() {
		// A cancelled Timer can't be rescheduled, so reattaching this same view won't resume
		// fetching.
		timer.cancel();
		super.onDetachedFromWindow();
	}
}
