/*
 * Declares a final SpectrumShader subtype that adds nothing, passing the context, texture id and
 * texture length straight to its parent.
 */
package com.elribex.music.player.view.shader;

import android.content.Context;

public final class DefaultSpectrumShader extends com.elribex.music.player.view.shader.SpectrumShader {
    public DefaultSpectrumShader(final Context context, final int spectrumTextureId, final int spectrumTextureLength) {
        super(context, spectrumTextureId, spectrumTextureLength);
    }
}
