package com.beldelin.mk.libs.inappad;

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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class InAppAdView extends View {
	ArrayList<String> taskLogs = new ArrayList<String>();
    Handler handler = new Handler();
	private Paint paint = new Paint();
	private Context c;
	private Timer timer;

	public InAppAdView(Context context, AttributeSet set){
		super(context, set);
		c = context;
    	paint.setStrokeWidth(1);
    	paint.setColor(Color.argb(255, 255, 255, 255));

    	// The timer is not a daemon and first fires after 0 ms. Ticks run on the timer thread, so
    	// the image swap and invalidate are posted to the handler's thread. It stops when the view
    	// is detached.
    	timer = new Timer(false);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
            	if(Const.AD_RUN){
	                handler.post(new Runnable()
	                {
	                    public void run()
	                    {	
	                    	Random rnd = new Random();
	        				int ran = rnd.nextInt(Const.MK_AD_IMAGE.length);
	                    	InAppAdData.setData(
	                    			Const.adImage(c, ran), 
	                    			Const.adUrl(ran));
	            			invalidate();
	                    }
	                });
            	}
            }
        }, 0, Const.AD_INTERVAL);
		
	}
	
	@Override
	@SuppressLint("DrawAllocation") 
	protected void onDraw(Canvas canvas){
		if(canvas != null){
			try {
				// スケール
				final float toCanvasScale = calcBitmapScale(Const.canvasWidth, Const.canvasHeight, 320, 50);
				// 追加
				final float diffX = (320 * toCanvasScale) - Const.canvasWidth;
				final float diffY = (50 * toCanvasScale) - Const.canvasHeight;
				// Example at 240x37: the scale is 0.75 and diffY is 37.5 - 37 = 0.5. addY is 0.5 /
				// 0.75 / 2 ≈ 0.33, so the crop is split evenly top and bottom.
				final float addX = (diffX / toCanvasScale) / 2;
				final float addY = (diffY / toCanvasScale) / 2;
				// 背景の転送元矩形
				final Rect rSrc = new Rect(
						(int)(addX), 
						(int)(addY), 
						(int)((Const.canvasWidth / toCanvasScale) + addX), 
						(int)((Const.canvasHeight / toCanvasScale) + addY)
						);
				final RectF rDest = new RectF(0, 0, Const.canvasWidth, Const.canvasHeight);
				// Before the first setData the image is null. The catch then skips drawing.
				canvas.drawBitmap(InAppAdData.getImage(), rSrc, rDest, paint);
			} catch( NullPointerException e ) { }
		}
    	super.onDraw(canvas);
	}

    /**
	 * ビットマップのスケールを求めます。
	 * 
	 * @param canvasWidth
	 *            キャンバスの幅
	 * @param canvasHeight
	 *            キャンバスの高さ
	 * @param bmpWidth
	 *            ビットマップの幅
	 * @param bmpHeight
	 *            ビットマップの高さ
	 * @return
	 */
	private float calcBitmapScale(int canvasWidth, int canvasHeight,
			int bmpWidth, int bmpHeight) {
		// 画面幅にあわせる
		float scale = (float)canvasWidth / (float)bmpWidth;
		// 高さを計算
		float tmp = (float)bmpHeight * scale;
		// 画面高さに収まるか？
		if (tmp < (float)canvasHeight) {
			// 収まらなかった場合は画面高さにあわせる
			scale = (float)canvasHeight / (float)bmpHeight;
		}
		return scale;
	}
	
	 @Override
	    public boolean onTouchEvent(MotionEvent me) {
	        // アクションを取得
	        switch(me.getAction()){
	        // タッチダウン
	        case MotionEvent.ACTION_DOWN:
	        	// Only ACTION_DOWN opens the ad, and only once an ad is set. Every touch event is
	        	// consumed.
	        	CharSequence url = InAppAdData.getUrl();
	        	if (url == null) {
	        		break;
	        	}
	        	Uri uri = Uri.parse(url.toString());
	            Intent i = new Intent(Intent.ACTION_VIEW, uri);
	            c.startActivity(i);
	        };
	        return true;
	    }

	@Override
	protected void onDetachedFromWindow() {
		timer.cancel();
		super.onDetachedFromWindow();
	}
	
	    
}
