package com.elribex.music.player.view.gl;

import android.content.Context;

/**
 * Supplies the shader that SpectrumTextureRenderer draws with.
 */
public abstract class TextureRenderer {
    public ShaderBase shader;

    /**
     * Called on the GL thread, with its context current, once the audio texture exists. It sets
     * shader.
     */
    public abstract void onTextureReady(Context context, int textureId, int length);
}
