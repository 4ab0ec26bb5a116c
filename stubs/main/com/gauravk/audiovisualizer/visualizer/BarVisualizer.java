package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the audio visualizer library com.gauravk.audiovisualizer (not served by any
 * registry): a View that draws a row of bars from the FFT that a Visualizer captures.
 */
public class BarVisualizer extends View {
    private static final int BARS = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    private byte[] fft;

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Captures the FFT of the given Visualizer and draws it; the previous one stops capturing. */
    public void setVisualizer(Visualizer visualizer) {
        if (this.visualizer != null && this.visualizer != visualizer) {
            this.visualizer.setEnabled(false);
            this.visualizer.setDataCaptureListener(null, 0, false, false);
        }
        this.visualizer = visualizer;
        // The capture size can only be changed while capture is off.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(512);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] data, int samplingRate) {
                fft = data;
                postInvalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
        visualizer.setEnabled(true);
    }

    /** Stops capturing and releases the Visualizer. */
    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] data = fft;
        if (data == null || data.length < 4)
            return;
        // data[2k], data[2k+1] are the real and imaginary parts of bin k (bin 0 holds DC and Nyquist).
        int bins = data.length / 2 - 1;
        int perBar = Math.max(1, bins / BARS);
        float barWidth = getWidth() / (float) BARS;
        int height = getHeight();
        for (int i = 0; i < BARS && (i + 1) * perBar <= bins; i++) {
            float magnitude = 0;
            for (int k = i * perBar + 1; k <= (i + 1) * perBar; k++)
                magnitude = Math.max(magnitude, (float) Math.hypot(data[2 * k], data[2 * k + 1]));
            float barHeight = Math.min(1f, magnitude / 128f) * height;
            float left = i * barWidth;
            canvas.drawRect(left + barWidth * 0.15f, height - barHeight, left + barWidth * 0.85f, height, paint);
        }
    }
}
