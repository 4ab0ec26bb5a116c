package com.elribex.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elribex.music.player.view.data.PcmData;
import com.elribex.music.player.view.data.SpectrumData;

/**
 * Draws one layer of VisualizerView with its paint. Either capture may still be null.
 */
public abstract class Renderer {
    protected final Paint paint;

    public Renderer(Paint paint) {
        this.paint = paint;
    }

    public abstract void render(Canvas canvas, int width, int height, PcmData pcm, SpectrumData spectrum);
}
