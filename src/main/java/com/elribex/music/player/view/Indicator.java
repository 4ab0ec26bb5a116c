package com.elribex.music.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar one page wide under the current tab. It follows the pager's scroll through
 * pageChangeListener, which the owner adds to the ViewPager.
 */
public class Indicator extends View {
    public ViewPager viewPager;
    public int pageCount = 1;
    public int currentIndex = 0;
    public PageSelectionListener pageSelectionListener;

    /**
     * Pages scrolled so far, e.g. 1.5 halfway between pages 1 and 2; below 0 until the first
     * scroll, when currentIndex is drawn.
     */
    private float scrollPosition = -1f;
    private Paint paint = new Paint();

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position + positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            if (pageSelectionListener != null) {
                pageSelectionListener.onPageIndexChanged(position);
            }
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public Indicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(255, 222, 92, 143));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 0) {
            return;
        }
        float width = (float) getWidth() / pageCount;
        float left = (scrollPosition < 0 ? currentIndex : scrollPosition) * width;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
    }

    public interface PageSelectionListener {
        void onPageIndexChanged(int index);
    }
}
