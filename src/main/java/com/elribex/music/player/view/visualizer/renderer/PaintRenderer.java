package com.elribex.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elribex.music.player.view.data.PcmData;
import com.elribex.music.player.view.data.SpectrumData;

/**
 * The waveform as one line across the view, silence on the middle row.
 */
public class PaintRenderer extends Renderer {
    private float[] points;

    public PaintRenderer(Paint paint) {
        super(paint);
    }

    @Override
    public void render(Canvas canvas, int width, int height, PcmData pcm, SpectrumData spectrum) {
        if (pcm == null || pcm.length < 2) {
            return;
        }
        int n = pcm.length;
        if (points == null || points.length != 4 * (n - 1)) {
            points = new float[4 * (n - 1)];
        }
        float half = height / 2f;
        // Each segment i runs from sample i to sample i + 1; a sample of 0 or 255 reaches an edge.
        for (int i = 0; i < n - 1; i++) {
            points[4 * i] = (float) width * i / (n - 1);
            points[4 * i + 1] = half + ((pcm.bytes[i] & 0xff) - 128) * half / 128f;
            points[4 * i + 2] = (float) width * (i + 1) / (n - 1);
            points[4 * i + 3] = half + ((pcm.bytes[i + 1] & 0xff) - 128) * half / 128f;
        }
        canvas.drawLines(points, paint);
    }
}
