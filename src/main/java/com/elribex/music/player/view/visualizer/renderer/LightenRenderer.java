package com.elribex.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elribex.music.player.view.data.PcmData;
import com.elribex.music.player.view.data.SpectrumData;

/**
 * The lower half of the spectrum as vertical flash lines about the middle row, each as long as its
 * point's magnitude.
 */
public class LightenRenderer extends Renderer {

    public LightenRenderer(Paint paint) {
        super(paint);
    }

    @Override
    public void render(Canvas canvas, int width, int height, PcmData pcm, SpectrumData spectrum) {
        if (spectrum == null) {
            return;
        }
        int n = spectrum.length / 2;
        float half = height / 2f;
        for (int i = 1; i < n; i++) {
            float x = (float) width * i / n;
            float h = spectrum.magnitude(i) * half / 255f;
            canvas.drawLine(x, half - h, x, half + h, paint);
        }
    }
}
