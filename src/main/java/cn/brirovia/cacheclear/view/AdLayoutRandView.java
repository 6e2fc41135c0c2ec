/*
 * Vertical LinearLayout holding one content row whose height depends on a layout mode. The mode is
 * drawn at random on first use and stored in SharedPreferences. init reads the display density and
 * the mode before calling createContentView, which subclasses override to swap the inflated
 * layout. Modes 0 and 2 leave the row at its inflated size, while modes 1 and 3 force a height of
 * 36 dp.
 */
package cn.brirovia.cacheclear.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.brirovia.cacheclear.R;

public class AdLayoutRandView extends LinearLayout {

    private int layoutMode = 0;
    private float scale = 1.0f;
    private View contentView = null;

    public AdLayoutRandView(Context context) {
        super(context);
        init();
    }

    public AdLayoutRandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdLayoutRandView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This overrides ViewGroup.getLayoutMode, so any caller of that framework method receives the
     * stored random mode, 0 to 3.
     */
    @Override
    public int getLayoutMode() {
        return layoutMode;
    }

    public float getScale() {
        return scale;
    }

    public boolean isFixedLayout() {
        return (layoutMode == 2 || layoutMode == 0);
    }

    protected View createContentView() {
        int height = 0;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.select_clear_layout, null);
        if (view != null && !isFixedLayout()) {
            height = (int) (36 * scale);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        return view;
    }

    private void init() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        scale = dm.density;
        // scale and layoutMode must be set before createContentView, because both it and the
        // subclass overrides read them.
        layoutMode = loadRandMode(getContext());
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        contentView = createContentView();
        addView(contentView);
    }

    private static int randomMode() {
        // Math.random returns a value in [0,1), so the result is 0, 1, 2 or 3, each about equally
        // likely.
        return (int)(Math.random() * 4);
    }

    /**
     * 获取布局方式
     * @param context
     * @return
     */
    public static int loadRandMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rand_mode", Context.MODE_PRIVATE);
        // -1 marks a mode that was never stored. The first call draws a mode and commits it
        // synchronously, so later calls and later views get the same value.
        int mode = prefs.getInt("rand_mode", -1);
        if (mode == -1) {
            mode = randomMode();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("rand_mode", mode);
            edit.commit();
        }
        return mode;
    }
}
