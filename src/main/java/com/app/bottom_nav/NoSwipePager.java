/*
 * ViewPager whose user swiping can be switched off: while pagingEnabled is false, both touch
 * handlers return false without reaching the ViewPager, so drags neither steal touches from
 * children nor turn pages. Paging starts enabled and is toggled through setPagingEnabled.
 */
package com.app.bottom_nav;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSwipePager extends ViewPager {
    private boolean pagingEnabled;

    public NoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
