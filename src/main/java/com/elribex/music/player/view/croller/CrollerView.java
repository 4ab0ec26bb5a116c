/*
 * Draws a half-circle dial from bitmaps and turns drags on its upper half into a progress value
 * from 0 to max. onMeasure sizes the view, decodes the bitmaps once and derives the centre and the
 * radii. draw places thirteen tick bitmaps every 15 degrees, from the left over the top to the
 * right, using plus bitmaps up to the knob and less bitmaps past it, then puts the knob on a
 * smaller circle. onTouchEvent and setProgress share the angle and progress fields: a move sets
 * both and redraws, and the listener hears the progress only when the gesture ends or is
 * cancelled. recycle releases the body and knob bitmaps and the paint, which onMeasure rebuilds if
 * it runs again.
 */
package com.elribex.music.player.view.croller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elribex.music.player.R;

public class CrollerView extends View {
    /**
     * Body and knob bitmaps come in pairs: the active ones are drawn while isActive is true, the
     * native ones otherwise.
     */
    private Bitmap nativeBodyBitmap;
    private Bitmap nativeCrollerBitmap;
    private Bitmap activeBodyBitmap;
    private Bitmap activeCrollerBitmap;

    //间隔之间的刻度
    private Bitmap lessCenterBitmap;
    private Bitmap lessEdgeBitmap;
    private Bitmap lessBitmap;
    /**
     * Plus bitmaps mark the ticks from the start of the arc up to the knob, and less bitmaps the
     * ticks after it; each kind has a centre variant for the top tick, an edge variant for the two
     * ends and a plain one for the rest.
     */
    private Bitmap plusCenterBitmap;
    private Bitmap plusEdgeBitmap;
    private Bitmap plusBitmap;


    /**
     * Starts true, so the active bitmaps and the knob-dependent ticks show until setActive(false).
     */
    private boolean isActive=true;
    /**
     * bodyRect is the source rectangle for the body bitmap and viewRect the destination, so the
     * body is stretched to fill the view.
     */
    private Rect bodyRect;
    private Rect viewRect;
    private RectF arcRect;

    /**
     * radius is the circle the ticks sit on; crollerOuterRadius is the smaller circle the knob's
     * centre follows.
     */
    private float radius;
    private float crollerOuterRadius;

    private int viewWidth;//画布宽
    private int viewHeight;//画布长
    private int centerY;
    private int centerX;

    /**
     * angle runs from 0 at the left end of the arc to sweepAngle at the right, and progress maps
     * it linearly onto 0..max; beginAngle 180 puts the start at the left in screen coordinates,
     * and 180 + 180 = 360 puts the end at the right.
     */
    private int max = 100;
    private int progress = 50;
    private int angle = 0;
    private int sweepAngle = 180;
    private int beginAngle = 180;

    private Paint paint = null;
    /**
     * Public and nullable; it is called only on ACTION_UP or ACTION_CANCEL, and recycle() clears
     * it.
     */
    public CrollerListener listener = null;

    public CrollerView(Context context) {
        super(context);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec modes are ignored and the given sizes are used as they stand, so the view takes
        // exactly what the parent offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight= MeasureSpec.getSize(heightMeasureSpec);
        // Each bitmap is decoded only while its field is null, so repeated measure passes reuse
        // them, and a pass after recycle() decodes again the ones it released.
        if (activeBodyBitmap == null) {
            activeBodyBitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_croller_body_active);
            bodyRect = new Rect(0, 0, activeBodyBitmap.getWidth(), activeBodyBitmap.getHeight());
        }
        if (nativeBodyBitmap == null) {
            nativeBodyBitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_croller_body_native);
        }
        if (activeCrollerBitmap== null)
            activeCrollerBitmap= BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_croller_active);

        if (nativeCrollerBitmap== null)
            nativeCrollerBitmap= BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_croller_native);

        if (lessBitmap== null)
            lessBitmap= BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_less);

        if (lessEdgeBitmap== null)
            lessEdgeBitmap= BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_less1);

        if (lessCenterBitmap== null)
            lessCenterBitmap= BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_less2);


        if (plusEdgeBitmap== null)
            plusEdgeBitmap= BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_plus1);


        if (plusCenterBitmap== null)
            plusCenterBitmap= BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_plus2);

        if (plusBitmap== null)
            plusBitmap= BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_plus);

        // The paint is built once, and built again after recycle() has set it to null.
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(12f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
        }
        viewRect=new Rect(0,0,viewWidth,viewHeight);
        // The margin is 15% of half the width. Width 400 gives margin = 30, radius = 170 and
        // crollerOuterRadius = 70.
        float margin = (viewRect.width() / 2) * 0.15f;
        // radius depends on the width only, while centerY comes from the height, so in a
        // non-square view the ring is sized by the width.
        radius=viewWidth/2-margin;
        arcRect=new RectF(margin,margin,viewRect.width()-margin,viewRect.height()-margin);
        centerX=viewWidth/2;
        centerY=viewHeight/2;
        // The knob circle uses a quarter of the width less the same margin, which keeps it well
        // inside the tick ring.
        crollerOuterRadius=(viewRect.width()/2)*0.5f-margin;
        setMeasuredDimension(viewWidth,viewHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            // Both rectangles are set in onMeasure; the native body reuses the source rectangle
            // taken from the active body's size.
            if(isActive)
                canvas.drawBitmap(activeBodyBitmap,bodyRect,viewRect,null);//绘画底部的图组
            else
                canvas.drawBitmap(nativeBodyBitmap,bodyRect,viewRect,null);//绘画底部的图组

        paint.setColor(Color.parseColor("#2a2d33"));//间隔显示效果的颜色

            // cnt is how many of the 13 ticks lie at or before the knob: angle 90 gives 90 / 180 *
            // 13 = 6.5, so ticks 0 to 5 use plus bitmaps and ticks 6 to 12 use less bitmaps.
            double f = angle / 180.0 * 13.0;
            int cnt = (int) f;
            // Below 15 degrees no tick counts as passed, even though angle 14 would give 14 / 180
            // * 13 = 1.01 and so cnt 1.
            if (angle < 15f) {
                cnt = 0;
            }
            // This also writes angle back to 180, so draw itself can move the knob:
            // setProgress(98) gives angle 176, which draw turns into 180.
            if(angle>175){//滑到顶点的处理  使加号图标显示完整
                cnt=13;
                angle=180;
            }
            if(isActive){
            // Tick i sits at beginAngle + i * 15, so the 13 ticks cover 180, 195, ... 360 degrees,
            // from the left end over the top to the right end.
            for (int i = 0; i < cnt; i++) {
                if (i == 6) {
                    // Tick 6 lies at 270 degrees, the top; its bitmap is centred horizontally and
                    // raised by its full height so it stands on the ring point.
                    canvas.drawBitmap(plusCenterBitmap,
                            computeX(radius, (int) (beginAngle + i * 15))
                                    - plusCenterBitmap.getWidth() / 2,
                            computeY(radius, (int) (beginAngle + i * 15))
                                    - plusCenterBitmap.getHeight(), null);
                } else if (i == 0||i==12) {
                    // End ticks hang outward: at the left end (i 0) the bitmap shifts left by its
                    // width so its right edge touches the point, and at the right end (i 12) its
                    // left edge does.
                    int offset = plusEdgeBitmap.getWidth();
                    if(i==12)
                        offset=0;
                    canvas.drawBitmap(plusEdgeBitmap,
                            computeX(radius, (int) (beginAngle + i * 15))
                                    -  offset,
                            computeY(radius, (int) (beginAngle + i * 15))
                                    - plusEdgeBitmap.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(plusBitmap,
                            computeX(radius, (int) (beginAngle + i * 15))
                                    - plusBitmap.getWidth() / 2,
                            computeY(radius, (int) (beginAngle + i * 15))
                                    - plusBitmap.getHeight() / 2, null);
                }
                Log.e("11111","++++");
            }
            // Draws the remaining 13 - cnt ticks, continuing the index from cnt so positions and
            // the centre and edge checks line up with the plus loop; with cnt 13 it draws none.
            for(int i=0;i<18-cnt-5;i++){
                if(i+cnt==6){
                    canvas.drawBitmap(lessCenterBitmap,
                            computeX(radius, (int) (beginAngle + cnt * 15+i*15))
                                    - lessCenterBitmap.getWidth() / 2,
                            computeY(radius, (int) (beginAngle + cnt * 15+i*15))
                                    - lessCenterBitmap.getHeight(), null);
                }else if((i==0&&cnt==0)||i+cnt==12)
                {
                    // The left edge bitmap is used here only when no plus tick took index 0.
                    int offset= lessEdgeBitmap.getWidth();
                    if(i+cnt==12)
                        offset=0;
                    canvas.drawBitmap(lessEdgeBitmap,
                            computeX(radius, (int) (beginAngle + cnt * 15+i*15))
                                    -  offset,
                            computeY(radius, (int) (beginAngle + cnt * 15+i*15))
                                    - lessEdgeBitmap.getHeight() / 2, null);
                }else
                {
                    canvas.drawBitmap(lessBitmap,
                            computeX(radius, (int) (beginAngle + cnt * 15+i*15))
                                    - lessBitmap.getWidth() / 2,
                            computeY(radius, (int) (beginAngle + cnt * 15+i*15))
                                    - lessBitmap.getHeight() / 2, null);
                }
                Log.e("11111","---");
            }

                // The knob is centred on the point at beginAngle + angle on the smaller circle.
                if (isActive)
                    canvas.drawBitmap(activeCrollerBitmap,
                            computeX(crollerOuterRadius, angle + beginAngle)
                                    - activeCrollerBitmap.getWidth() / 2,
                            computeY(crollerOuterRadius, angle + beginAngle)
                                    - activeCrollerBitmap.getHeight() / 2, null);
                else
                    canvas.drawBitmap(nativeCrollerBitmap,
                            computeX(crollerOuterRadius, angle + beginAngle)
                                    - nativeCrollerBitmap.getWidth() / 2,
                            computeY(crollerOuterRadius, angle + beginAngle)
                                    - nativeCrollerBitmap.getHeight() / 2, null);
        }else {//没打开状态
                // When inactive, all 13 ticks use less bitmaps whatever the knob angle, with the
                // same placement rules as above.
                for (int i = 0; i < 13; i++) {

                    if (i == 6) {
                        canvas.drawBitmap(lessCenterBitmap,
                                computeX(radius, (int) (beginAngle + i * 15))
                                        - lessCenterBitmap.getWidth() / 2,
                                computeY(radius, (int) (beginAngle + i * 15))
                                        - lessCenterBitmap.getHeight(), null);
                    } else if (i == 0||i==12) {
                        int offset = lessEdgeBitmap.getWidth();
                        if(i==12)
                            offset=0;
                        canvas.drawBitmap(lessEdgeBitmap,
                                computeX(radius, (int) (beginAngle + i * 15))
                                        -  offset,
                                computeY(radius, (int) (beginAngle + i * 15))
                                        - lessEdgeBitmap.getHeight() / 2, null);
                    } else {
                        canvas.drawBitmap(lessBitmap,
                                computeX(radius, (int) (beginAngle + i * 15))
                                        - lessBitmap.getWidth() / 2,
                                computeY(radius, (int) (beginAngle + i * 15))
                                        - lessBitmap.getHeight() / 2, null);
                    }
                }
            }
            // Drawn after the ticks in either state, so the knob appears above them.
            if(isActive)
                canvas.drawBitmap(activeCrollerBitmap,
                        computeX(crollerOuterRadius, angle + beginAngle)
                                - activeCrollerBitmap.getWidth() / 2,
                        computeY(crollerOuterRadius, angle + beginAngle)
                                - activeCrollerBitmap.getHeight() / 2, null);
            else
                canvas.drawBitmap(nativeCrollerBitmap,
                        computeX(crollerOuterRadius, angle + beginAngle)
                                - nativeCrollerBitmap.getWidth() / 2,
                        computeY(crollerOuterRadius, angle + beginAngle)
                                - nativeCrollerBitmap.getHeight() / 2, null);

        }catch (NullPointerException e){
            // recycle() sets paint to null, so a later draw throws at paint.setColor; this catch
            // prints the trace and the rest of that frame is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Converts polar to view coordinates around the centre, with the angle in degrees and the
     * result truncated to int: centre (200, 200), radius 170 and angle 180 give x = 200 - 170 =
     * 30.
     */
    private int computeX(float radius, int angle) {
        double r = radius;
        double a = angle;
        return (int) (centerX + r * Math.cos((a * Math.PI / 180)));
    }

    /**
     * Screen y grows downward, so angle 270 gives sin = -1 and, with centre y 200 and radius 170,
     * y = 30, the top of the ring.
     */
    private int computeY(float radius, int angle) {
        double r = radius;
        double a = angle;
        return (int) (centerY + r * Math.sin((a * Math.PI / 180)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // tan1 is always 0, the slope of the horizontal line from the centre to the right,
                // so the atan below reduces to atan(|tan2|), an angle of 0 to 90 degrees from the
                // horizontal.
                double tan1 = (centerY - centerY)
                        / (double) (centerX * 2f - centerX);
                double tan2 = (double) ((y - centerY)) / (double) ((x - centerX));
                double angleLine = Math.atan(
                        Math.abs(tan1 - tan2) / (double) (1f + tan1 * tan2))
                        / Math.PI * 180;
                // The quadrant checks turn that angle into a clockwise angle from the right-hand
                // horizontal in screen coordinates: a touch at (centerX - 100, centerY - 100)
                // gives tan2 1 and 45 degrees, and the upper-left branch makes it 180 + 45 = 225.
                if (x > centerX && y < centerY) {
                    //第一象限
                    angleLine = 360f - angleLine;
                } else if (x > centerX && y > centerY) {
                    //第二象限 不变
                    angleLine = angleLine;
                } else if (x < centerX && y > centerY) {
                    //第三象限
                    angleLine = 180f - angleLine;
                } else if (x < centerX && y < centerY) {
                    //第四象限
                    angleLine = 180f + angleLine;
                } else if (x == centerX && y < centerY) {
                    //y轴上 上
                    angleLine = 270f;
                } else if (x == centerX && y > centerY) {
                    //y轴 下
                    angleLine = 90f;
                }
                // A touch exactly level with the centre matches no branch and keeps angleLine 0,
                // which the next step turns into 360 and so into angle 180.
                int tempAngle = (int) (angleLine);
                if (tempAngle <= 0) {
                    tempAngle =  360+tempAngle;
                }

                // Angles strictly between 0 and 180 lie in the lower half on screen; such moves
                // return without changing angle, progress or the drawing.
                if(tempAngle>0&&tempAngle<180){
                    return  false;
                }
                if(tempAngle>360){
                    tempAngle-=360;
                }
                // Subtracting beginAngle maps 180..360 onto 0..180: the 225 from the example
                // becomes 45.
                tempAngle-=beginAngle;
                angle = tempAngle;
                // Past 175 degrees the knob is drawn at the end, so it gives the maximum as well.
                if (angle > 175) {
                    angle = 180;
                }
                // The float factor keeps the product from being truncated before the division:
                // angle 50 gives 50 * 100 / 180 = 27.8, stored as 27.
                progress = (int) (1f * angle * max / sweepAngle);
                invalidate();
                break;
            // The listener gets the last progress once per gesture, not on each move.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
                break;
        }
        // The result comes from View.onTouchEvent; by the Android touch contract, later MOVE and
        // UP events reach this view only if that call consumed ACTION_DOWN, as it does when the
        // view is clickable.
        return super.onTouchEvent(event);
    }
    /**
     * Public Method
     */
    public final void setProgress(int progress) {
        // Not clamped to max, and the listener is not called: progress 25 with max 100 gives angle
        // 25 / 100 * 180 = 45.
        this.progress = progress;
        angle = (int) (1f * progress / max * sweepAngle);
        invalidate();
    }
    public final void setActive(boolean active) {
        // Only changes which bitmaps draw uses; angle and progress keep their values.
        this.isActive = active;
        invalidate();
    }
    public final void recycle() {
        // Only the body and knob bitmaps are released and nulled, each only if present and not yet
        // recycled, so a second call leaves them alone; the tick bitmaps are not touched.
        if (activeBodyBitmap != null && !activeBodyBitmap.isRecycled()) {
            activeBodyBitmap.recycle();
            activeBodyBitmap = null;
        }
        if (nativeBodyBitmap != null && !nativeBodyBitmap.isRecycled()) {
            nativeBodyBitmap.recycle();
            nativeBodyBitmap = null;
        }
        if (nativeCrollerBitmap != null && !nativeCrollerBitmap.isRecycled()) {
            nativeCrollerBitmap.recycle();
            nativeCrollerBitmap = null;
        }
        if (activeCrollerBitmap!= null && !activeCrollerBitmap.isRecycled()) {
            activeCrollerBitmap.recycle();
            activeCrollerBitmap = null;
        }
        paint = null;
        listener = null;
    }

}
