/*
 * Progress maps linearly onto the track, which stops thumbRadius short of each end. onDraw and
 * onTouchEvent both derive positions from thumbRadius, so drawing and touch agree. A touch sets
 * progress and notifies the listener only when the rounded value changes. setProgress, setMax and
 * setActive only redraw.
 */
package com.elribex.music.player.view.vertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider: progress 0 is at the bottom and max at the top. The thumb is bitmap when set,
 * else a circle. While inactive it is drawn grey and ignores touches.
 */
public class VerticalSeekbar extends View {
    public OnSeekbarChangeListener listener = null;
    public Bitmap bitmap = null;

    private boolean isActive = true;
    private int max = 100;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Half the thumb's height, kept free at both ends of the track.
     */
    private float thumbRadius() {
        // With no bitmap, the thumb's radius is a quarter of the view's width, so the circle spans
        // half of it.
        return bitmap != null ? bitmap.getHeight() / 2f : getWidth() / 4f;
    }

    /**
     * The thumb's centre for the current progress, between the track's ends.
     */
    private float thumbY() {
        float r = thumbRadius();
        // For example, with height 200, radius 10 and progress 25 of 100: y = 200 - 10 - 0.25 *
        // 180 = 145. A max of 0 puts the thumb at the bottom.
        return getHeight() - r - (max > 0 ? (float) progress / max : 0f) * (getHeight() - 2 * r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float r = thumbRadius();
        float y = thumbY();
        int color = isActive ? Color.argb(255, 222, 92, 143) : Color.parseColor("#5a5d63");
        paint.setStrokeWidth(getWidth() / 10f);
        paint.setColor(Color.parseColor("#2a2d33"));
        // The grey track covers the full length; the coloured part then runs from the thumb down
        // to the bottom end.
        canvas.drawLine(x, r, x, getHeight() - r, paint);
        paint.setColor(color);
        canvas.drawLine(x, y, x, getHeight() - r, paint);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - r, null);
        } else {
            canvas.drawCircle(x, y, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while inactive tells the parent the touch was not consumed.
        if (!isActive) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float r = thumbRadius();
                // This inverts thumbY; touches beyond either end clamp to 0 or max.
                float fraction = (getHeight() - r - event.getY()) / (getHeight() - 2 * r);
                int value = Math.round(Math.max(0f, Math.min(1f, fraction)) * max);
                if (value != progress) {
                    progress = value;
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(progress);
                    }
                }
                // The event is consumed even without a change, so later moves keep arriving.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public final void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Does not call the listener.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public final void setActive(boolean active) {
        this.isActive = active;
        invalidate();
    }
}
