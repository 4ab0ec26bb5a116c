/*
 * Full-screen audio visualizer for the player's current session, with two display modes. onResume,
 * once RECORD_AUDIO is granted, attaches an android.media.audiofx Visualizer for the session id
 * from RemotePlayerClient, caching one per session, and PlayerNotifier callbacks update the title
 * and reattach when the session changes. The capture callbacks route waveform and FFT bytes to
 * VisualizerView with paint renderers in mode 0, or to SpectrumTextureRenderer on the TextureView
 * in mode 1; onLeft and onRight switch between them. onDestroy sets mode -1 and releases each
 * Visualizer.
 */
package com.elribex.music.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.elribex.music.player.base.BaseActivity;
import com.elribex.music.player.bean.Music;
import com.elribex.music.player.player.PlayerNotifier;
import com.elribex.music.player.player.RemotePlayerClient;
import com.elribex.music.player.util.DisplayUtils;
import com.elribex.music.player.util.MainHandler;
import com.elribex.music.player.view.data.PcmData;
import com.elribex.music.player.view.data.SpectrumData;
import com.elribex.music.player.view.gl.ShaderBase;
import com.elribex.music.player.view.gl.SpectrumTextureRenderer;
import com.elribex.music.player.view.gl.TextureRenderer;
import com.elribex.music.player.view.shader.DefaultSpectrumShader;
import com.elribex.music.player.view.visualizer.VisualizerView;
import com.elribex.music.player.view.visualizer.renderer.LightenRenderer;
import com.elribex.music.player.view.visualizer.renderer.PaintRenderer;

import java.util.HashMap;
import java.util.Map;

public class VisualizerActivity extends BaseActivity
        implements Visualizer.OnDataCaptureListener, PlayerNotifier.PlayerListener {

    private VisualizerView visualizerView;
    private TextureView textureView;
    private SpectrumTextureRenderer surfaceRenderer;
    private TextureRenderer drawController;

    private TextView titleView;
    private TextView subtitleView;

    /**
     * Visualizers keyed by audio session id, so returning to a session reuses its instance instead
     * of creating another; onDestroy releases them all and sets the map to null.
     */
    private Map<Integer, Visualizer> visualizerMap = new HashMap<>();
    private Visualizer visualizer = null;
    private boolean visualizerStarted = false;
    /**
     * Set once RECORD_AUDIO has been asked for, so this screen asks only once.
     */
    private boolean permissionAsked = false;

    /**
     * 0 shows VisualizerView, 1 shows the texture spectrum, -1 after onDestroy; the capture
     * callbacks read it to pick where data goes.
     */
    private int displayMode = 0;

    /**
     * Toggles between modes 0 and 1, hiding one view and showing the other; the VisualizerView is
     * reset on both sides of the switch.
     */
    public void onLeft(View view) {
        if (displayMode == 0) {
            displayMode = 1;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.GONE);
                visualizerView.reset();
            }
            if (textureView != null) {
                textureView.setVisibility(View.VISIBLE);
            }
            setupTextureRenderer();
        } else if (displayMode == 1) {
            displayMode = 0;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.reset();
            }
            if (textureView != null) {
                textureView.setVisibility(View.GONE);
            }
            setupPaints(visualizerView);
        }
    }

    /**
     * Same toggle as onLeft, so either arrow flips the mode.
     */
    public void onRight(View view) {
        if (displayMode == 0) {
            displayMode = 1;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.GONE);
                visualizerView.reset();
            }
            if (textureView != null) {
                textureView.setVisibility(View.VISIBLE);
            }
            setupTextureRenderer();
        } else if (displayMode == 1) {
            displayMode = 0;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.reset();
            }
            if (textureView != null) {
                textureView.setVisibility(View.GONE);
            }
            setupPaints(visualizerView);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualize);

        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        textureView = (TextureView) findViewById(R.id.textureView);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);

        setupPaints(visualizerView);
        displayMode = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A null current music makes showTrackInfo throw; the exception is caught and the
            // labels are left unchanged.
            showTrackInfo(RemotePlayerClient.getInstance().getCurrentMusic());
        } catch (NullPointerException e) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on each resume and removed on each pause, so track and session
        // updates are only handled while the screen is in front.
        PlayerNotifier.getInstance().addListener(this);
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") ==
                PackageManager.PERMISSION_GRANTED) {
            try {
                // attachVisualizer catches its own runtime exceptions, so this catch covers the
                // session lookup on RemotePlayerClient; a failure there closes the screen.
                attachVisualizer(RemotePlayerClient.getInstance().getAudioSessionId());
                visualizerView.paused = false;
            } catch (RuntimeException e) {
                finish();
            }
        } else if (!permissionAsked) {
            // The activity resumes again after the dialog closes, so this check runs once more; it
            // asks only once, so a refusal is not asked again at every resume.
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{
                    "android.permission.RECORD_AUDIO"}, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerNotifier.getInstance().removeListener(this);
        visualizerView.paused = true;
    }

    @Override
    public void onDestroy() {
        // Set before the release so later capture callbacks match neither mode and do nothing.
        displayMode = -1;
        if (visualizerView != null) {
            visualizerView.reset();
            if (visualizerView.visualizer != null) {
                visualizerView.visualizer.release();
            }
        }
        if (visualizerMap != null) {
            // Every cached session's Visualizer is released, not only the current one. The map
            // becomes null, so attachVisualizer must not run after this point.
            for (Visualizer cached : visualizerMap.values()) {
                cached.release();
            }
            visualizerMap.clear();
            visualizerMap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A result with other than exactly one entry counts as refused. A grant needs no
            // action here: the next onResume sees the permission and attaches.
            if (permissions.length != 1 || grantResults.length != 1) {
                showToast(R.string.permission_not_allowed);
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.permission_not_allowed);
            }
        }
    }

    /**
     * Adds two renderers to the given VisualizerView in the same colour (222, 92, 143): a 1 dp
     * anti-aliased line and a 3 dp line drawn with LIGHTEN blending, which keeps the lighter of
     * new and existing pixels. A null view throws and the exception is printed.
     */
    private void setupPaints(VisualizerView visualizerView) {
        try {
            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(DisplayUtils.dpToPx(this, 1));
            linePaint.setAntiAlias(true);
            linePaint.setColor(Color.argb(255, 222, 92, 143));
            visualizerView.addRenderer(new PaintRenderer(linePaint));

            Paint flashPaint = new Paint();
            flashPaint.setStrokeWidth(DisplayUtils.dpToPx(this, 3));
            flashPaint.setAntiAlias(true);
            flashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            flashPaint.setColor(Color.argb(255, 222, 92, 143));
            visualizerView.addRenderer(new LightenRenderer(flashPaint));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setupTextureRenderer() {
        try {
            // Runs once per activity: later switches to mode 1 reuse the renderer and listeners
            // made on the first call.
            if (visualizerStarted) {
                return;
            }
            visualizerStarted = true;

            // The largest capture size the device allows, capped at 512; the renderer is built
            // with half of it, so a maximum of 1024 gives 512 and then 256.
            int captureSize = Visualizer.getCaptureSizeRange()[1];
            captureSize = captureSize > 512 ? 512 : captureSize;
            surfaceRenderer = new SpectrumTextureRenderer(this, captureSize / 2);

            textureView.setSurfaceTextureListener(surfaceRenderer);
            // Each layout change passes the view's new width and height to the renderer's size
            // handler, with no SurfaceTexture.
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    surfaceRenderer.onSurfaceTextureSizeChanged(null, view.getWidth(), view.getHeight());
                }
            });
            textureView.requestLayout();
            // When the renderer's texture is ready, the callback makes a DefaultSpectrumShader at
            // that size, in mode 0 with the current time as its start, and stores it as the
            // shader; drawController keeps a reference to the same callback.
            surfaceRenderer.callback = drawController = new TextureRenderer() {
                @Override
                public final void onTextureReady(Context context, int width, int height) {
                    ShaderBase shaderManager = new DefaultSpectrumShader(context, width, height);
                    shaderManager.mode = 0;
                    shaderManager.startTime = System.currentTimeMillis();
                    shader = shaderManager;
                    invalidateOptionsMenu();
                }
            };
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void attachVisualizer(int audioSessionId) {
        try {
            // A known session reuses its cached Visualizer; a new one is created and cached.
            // Either way the view gets the instance and the current mode is reapplied. If the
            // Visualizer constructor throws, the exception is printed and the visualizer field
            // keeps its previous value.
            if (visualizerMap.containsKey(audioSessionId)) {
                visualizer = visualizerMap.get(audioSessionId);
                visualizerView.setVisualizer(visualizer);
            } else {
                visualizer = new Visualizer(audioSessionId);
                visualizerView.setVisualizer(visualizer);
                visualizerMap.put(audioSessionId, visualizer);
            }

            updateDisplayMode(displayMode);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void updateDisplayMode(int mode) {
        // Reapplies the view state for a mode after a reset: 0 shows VisualizerView and adds paint
        // renderers, 1 shows the texture and sets up the spectrum renderer; other values only
        // reset.
        visualizerView.reset();
        if (mode == 0) {
            visualizerView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
            setupPaints(visualizerView);
        } else if (mode == 1) {
            visualizerView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
            setupTextureRenderer();
        }
    }

    @Override
    public final void onMusicChanged(final Music currentMusic) {
        // The update is posted to MainHandler rather than run directly, and a null music is caught
        // and skipped.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public final void run() {
                try {
                    showTrackInfo(currentMusic);
                } catch (NullPointerException e) {
                    return;
                }
            }
        });
    }

    @Override
    public final void onAudioSessionChanged(final int audioSessionId) {
        // Posted through MainHandler; the new session gets its own cached Visualizer and the
        // display mode is reapplied.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public final void run() {
                attachVisualizer(audioSessionId);
            }
        });
    }

    @Override
    public final void onStateChanged(String state) {

    }

    @Override
    public final void onProgressChanged(int progress, int max) {
    }

    /**
     * Fills the two labels from the music; a null music throws NullPointerException, which each
     * caller catches.
     */
    private void showTrackInfo(Music music) throws NullPointerException {
        titleView.setText(music.title);
        subtitleView.setText(music.author);
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        // Mode 0 passes the raw waveform bytes to VisualizerView; mode 1 wraps them in PcmData
        // with half the byte count, so 1024 bytes give 512.
        if (displayMode == 0) {
            if (visualizerView != null) {
                visualizerView.updateWaveform(bytes);
            }
        } else if (displayMode == 1) {
            if (surfaceRenderer != null) {
                surfaceRenderer.pcmData = new PcmData(bytes, bytes.length / 2);
            }
        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // FFT bytes come as real and imaginary parts in pairs, so the count given to SpectrumData
        // is half the array length: 512 bytes give 256.
        if (displayMode == 0) {
            if (visualizerView != null) {
                visualizerView.updateFft(fft);
            }
        } else if (displayMode == 1) {
            if (surfaceRenderer != null) {
                surfaceRenderer.spectrumData = new SpectrumData(fft, fft.length / 2);
            }
        }
    }
}
