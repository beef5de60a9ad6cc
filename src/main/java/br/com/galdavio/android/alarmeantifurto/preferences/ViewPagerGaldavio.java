/*
 * A ViewPager whose user swiping can be turned off. With canScroll false, both touch hooks return
 * false, so drags are neither intercepted nor able to move pages, while setCurrentItem still
 * changes pages.
 */
package br.com.galdavio.android.alarmeantifurto.preferences;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerGaldavio extends ViewPager {

    /**
     * Starts true, so swiping works until setCanScroll(false) is called.
     */
    private boolean canScroll = true;

    public ViewPagerGaldavio(Context context) {
        super(context);
    }

    public ViewPagerGaldavio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll && super.onTouchEvent(event);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
