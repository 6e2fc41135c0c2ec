/*
 * Draws a horizontal progress bar from two bitmaps: a background drawn at the origin and a
 * progress image centred over it. The progress image is clipped on the right so only the filled
 * share shows. setProgress moves the clip's right edge and asks for a redraw. onDraw paints the
 * background, applies the clip, then paints the progress image.
 */
package cn.brirovia.cacheclear.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.brirovia.cacheclear.R;

public class ProgressView extends View {
    
    private Bitmap background;
    private Bitmap progress;
    private Matrix backgroundMatrix;
    private Matrix progressMatrix;
    private RectF clipRect;
    private Paint paint;
    
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = BitmapFactory.decodeResource(getResources(), R.drawable.progress_view_bg);
        progress = BitmapFactory.decodeResource(getResources(), R.drawable.progress);
        backgroundMatrix = new Matrix();
        progressMatrix = new Matrix();
        
        // Centres the bar inside the background: a 200x40 background with a 180x20 bar gives left
        // 10, top 10, right 190 and bottom 30. The image itself is drawn 2 px right of the clip's
        // left edge.
        int left = (background.getWidth() - progress.getWidth()) / 2;
        int top = (background.getHeight() - progress.getHeight()) / 2;
        int right = left + progress.getWidth();
        int bottom = top + progress.getHeight();
        progressMatrix.postTranslate(left + 2, top);
        clipRect = new RectF(left, top, right, bottom);
        paint = new Paint();
        paint.setStrokeWidth(progress.getHeight());
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }
    
    public void setProgress(long size, long limit) {
        int left = (background.getWidth() - progress.getWidth()) / 2;
        // The product and quotient are computed in long, so the width is truncated to whole
        // pixels: a width of 180 with size 30 and limit 100 gives 5400 / 100 = 54. limit must be
        // non-zero. A size above limit pushes the clip past the bar.
        float width = progress.getWidth() * size / limit;
        clipRect.right = left + width;
        paint.setStrokeWidth(width / 3);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(background, backgroundMatrix, null);
        // Clipping after the background cuts only the progress image, and the clip stays in force
        // for the rest of this draw pass.
        canvas.clipRect(clipRect);
        canvas.drawBitmap(progress, progressMatrix, null);
    }
}
