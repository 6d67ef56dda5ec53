/*
 * A ViewPager whose touch handling can be switched off, and which passes page selections on to a
 * small callback interface. While paging is off, both onTouchEvent and onInterceptTouchEvent
 * return false, so the pager neither swipes nor takes gestures from its pages. Page changes made
 * from code still go through ViewPager. Each call to setOnPageSelectedListener adds another
 * page-change listener and keeps the earlier ones.
 */
package com.selletor.dse.ebridge.acme.common.customlayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The preview pager: swiping can be switched off (while a page is being edited), and one listener
 * hears which page was selected.
 */
public class PreviewViewPager extends ViewPager {

    public interface PageSelectedListener {
        void onPageSelected(int position);
    }

    /**
     * Starts true, so a new pager swipes normally; it is read on every touch event.
     */
    private boolean pagingEnabled = true;

    public PreviewViewPager(Context context) {
        super(context);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setOnPageSelectedListener(final PageSelectedListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, super is not called while paging is off, so ViewPager does
        // not see the event and no drag starts.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets the views inside the pages keep the gesture while paging is
        // off.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
