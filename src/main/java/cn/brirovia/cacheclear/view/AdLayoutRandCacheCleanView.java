/*
 * Subclass that puts cache_clear_select_layout in place of the base layout, sized by the same
 * rule. The base constructors call createContentView from init, so this override runs before this
 * subclass's constructor body. That is safe only because it reads just getContext, isFixedLayout
 * and getScale, which init sets first.
 */
package cn.brirovia.cacheclear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brirovia.cacheclear.R;

/**
 * Cache clean page
 *
 */
public class AdLayoutRandCacheCleanView extends AdLayoutRandView {

    public AdLayoutRandCacheCleanView(Context context) {
        super(context);
    }
    
    public AdLayoutRandCacheCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public AdLayoutRandCacheCleanView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView() {
        int height = 0;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cache_clear_select_layout, null);
        if (view != null && !isFixedLayout()) {
            // In modes 1 and 3 the row is 36 dp tall, truncated to whole pixels: a density of 1.5
            // gives 54 px. In the fixed modes no params are set here, so LinearLayout's defaults
            // apply when the row is added.
            height = (int) (36 * getScale());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        return view;
    }
}
