/*
 * The view's surface callbacks start and stop a render thread. onSurfaceTextureAvailable creates
 * and starts the thread, size changes only update the viewport size, and onSurfaceTextureDestroyed
 * clears running and joins the thread before returning true. The captures and callback are
 * volatile fields written from other threads, and the loop reads each of them once per frame.
 */
package com.elribex.music.player.view.gl;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.TextureView;

import com.elribex.music.player.view.data.PcmData;
import com.elribex.music.player.view.data.SpectrumData;

import java.nio.ByteBuffer;

/**
 * Renders callback's shader into a TextureView on its own GL thread, about 60 times a second. Each
 * frame it uploads the latest captures into a length x 2 luminance texture: row 0 the spectrum
 * magnitudes, row 1 the waveform (128 is silence).
 */
public class SpectrumTextureRenderer implements TextureView.SurfaceTextureListener {
    /**
     * May be replaced at any time; the loop notices a new one and calls its onTextureReady before
     * drawing with it.
     */
    public volatile TextureRenderer callback;
    public volatile PcmData pcmData;
    public volatile SpectrumData spectrumData;

    private final Context context;
    /**
     * The texture's width in points. Both captures are resampled to it, and onTextureReady
     * receives it.
     */
    private final int length;
    private volatile int width;
    private volatile int height;
    /**
     * Cleared by onSurfaceTextureDestroyed. The loop checks it once per frame, so it ends after at
     * most one more frame.
     */
    private volatile boolean running;
    private Thread thread;

    public SpectrumTextureRenderer(Context context, int length) {
        this.context = context;
        this.length = length;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        this.width = width;
        this.height = height;
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                renderLoop(surfaceTexture);
            }
        }, "SpectrumGL");
        thread.start();
    }

    /**
     * surfaceTexture may be null; only the size is used.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        running = false;
        if (thread != null) {
            try {
                // Joining waits until the loop has released the EGL surface and context. Returning
                // true, which lets the SurfaceTexture be released, therefore comes after GL has
                // stopped using it.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void renderLoop(SurfaceTexture surfaceTexture) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] values = new int[2];
        // values[0] and values[1] receive the EGL major and minor version. The array is then
        // reused for the config count.
        EGL14.eglInitialize(display, values, 0, values, 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE}, 0, configs, 0, 1, values, 0);
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture,
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);

        // Two rows of length bytes: the spectrum at offsets 0..length-1 and the waveform at
        // length..2*length-1.
        ByteBuffer pixels = ByteBuffer.allocateDirect(length * 2);
        int[] texture = new int[1];
        glGenTextures(1, texture, 0);
        glBindTexture(GL_TEXTURE_2D, texture[0]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        // Luminance rows are one byte per point, so an alignment of 1 keeps GL from padding rows
        // whose length is not a multiple of four.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
        // The texture is allocated once here; each frame replaces its contents with
        // glTexSubImage2D.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, length, 2, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, pixels);

        // The shader is asked for once per GL context, as soon as the callback is set.
        TextureRenderer ready = null;
        while (running) {
            TextureRenderer renderer = callback;
            // The check compares by reference, so setting the same renderer again does not rebuild
            // its shader.
            if (renderer != null && renderer != ready) {
                ready = renderer;
                renderer.onTextureReady(context, texture[0], length);
            }
            fillPixels(pixels);
            glBindTexture(GL_TEXTURE_2D, texture[0]);
            glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, length, 2, GL_LUMINANCE, GL_UNSIGNED_BYTE, pixels);
            glViewport(0, 0, width, height);
            glClearColor(0f, 0f, 0f, 1f);
            glClear(GL_COLOR_BUFFER_BIT);
            // Until onTextureReady has set shader, frames are only cleared to black.
            ShaderBase shader = renderer == null ? null : renderer.shader;
            if (shader != null) {
                shader.render(width, height);
                shader.frameCount++;
            }
            EGL14.eglSwapBuffers(display, surface);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and the cleanup below still runs.
                break;
            }
        }

        // Cleanup runs on the GL thread, where the context is current, in the reverse order of
        // setup.
        glDeleteTextures(1, texture, 0);
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, eglContext);
        EGL14.eglReleaseThread();
    }

    /**
     * Spreads each capture over the texture's length points; a missing capture gives a flat row
     * (0 for the spectrum, 128 for the wave).
     */
    private void fillPixels(ByteBuffer pixels) {
        SpectrumData spectrum = spectrumData;
        PcmData pcm = pcmData;
        for (int i = 0; i < length; i++) {
            // The index scales from texture point to capture point. For example, with length 512
            // and a 256-point spectrum, point i reads capture point i*256/512 = i/2, so each
            // capture point fills two texels.
            int magnitude = spectrum == null ? 0 : spectrum.magnitude(i * spectrum.length / length);
            // The mask turns the signed byte back into its unsigned 0..255 sample.
            int sample = pcm == null ? 128 : pcm.bytes[i * pcm.bytes.length / length] & 0xff;
            pixels.put(i, (byte) magnitude);
            pixels.put(length + i, (byte) sample);
        }
    }
}
