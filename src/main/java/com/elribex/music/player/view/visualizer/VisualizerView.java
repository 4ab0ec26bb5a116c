package com.elribex.music.player.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elribex.music.player.view.data.PcmData;
import com.elribex.music.player.view.data.SpectrumData;
import com.elribex.music.player.view.visualizer.renderer.Renderer;

import java.util.ArrayList;

/**
 * Draws the latest waveform and FFT captures through its renderers. The captures come from the
 * hosting activity, which must be the Visualizer's OnDataCaptureListener. While paused the last
 * frame stays.
 */
public class VisualizerView extends View {
    public boolean paused = false;
    public Visualizer visualizer = null;

    private ArrayList<Renderer> renderers = new ArrayList<>();
    private PcmData pcmData;
    private SpectrumData spectrumData;

    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the context's activity the listener for both captures, at the maximum rate. The capture
     * size is 512, the activity's cap for the spectrum texture, inside every device's 128..1024
     * range.
     */
    public void setVisualizer(Visualizer visualizer) {
        this.visualizer = visualizer;
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(512);
        visualizer.setDataCaptureListener((Visualizer.OnDataCaptureListener) getContext(),
                Visualizer.getMaxCaptureRate(), true, true);
        visualizer.setEnabled(true);
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    /**
     * Drops the renderers and the captures; the Visualizer stays.
     */
    public void reset() {
        renderers.clear();
        pcmData = null;
        spectrumData = null;
        invalidate();
    }

    public void updateWaveform(byte[] bytes) {
        if (!paused) {
            pcmData = new PcmData(bytes, bytes.length);
            invalidate();
        }
    }

    public void updateFft(byte[] fft) {
        if (!paused) {
            spectrumData = new SpectrumData(fft, fft.length / 2);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Renderer renderer : renderers) {
            renderer.render(canvas, getWidth(), getHeight(), pcmData, spectrumData);
        }
    }
}
