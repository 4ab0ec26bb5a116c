package com.elribex.music.player.view.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A shader drawn on one full-screen quad: four triangle-strip vertices in vertexBuffer and their
 * texture coordinates, 0..1 from the bottom left, in texCoordBuffer.
 */
public abstract class ShaderBase {
    public int mode;
    public long startTime;
    /**
     * Frames drawn so far; the renderer counts them.
     */
    public int frameCount;
    protected final FloatBuffer vertexBuffer = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    protected final FloatBuffer texCoordBuffer = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    /**
     * Draws one frame into a surface of width x height pixels.
     */
    public abstract void render(int width, int height);

    private static FloatBuffer floatBuffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
