/*
 * Builds a GL ES 2.0 program from two raw-resource shader sources and draws a four-vertex triangle
 * strip with it each frame, feeding one texture as channel 0. The constructor compiles and links
 * the program and keeps the texture id and length. render then sets the time, frame and resolution
 * uniforms, binds the vertex and texture-coordinate buffers and the texture, and issues the draw.
 * Both run GL calls, so they need a current GL context on the calling thread.
 */
package com.elribex.music.player.view.shader;

import static android.opengl.GLES20.*;

import android.content.Context;

import com.elribex.music.player.R;
import com.elribex.music.player.view.gl.GlUtils;
import com.elribex.music.player.view.gl.ShaderBase;

import java.nio.FloatBuffer;

public class SpectrumShader extends ShaderBase {
    private int program;
    private int textureId;
    private int textureSize;

    public SpectrumShader(final Context context, int id, int length) {
        super();
        int vertexShader;
        int fragmentShader;
        String vertexCode = GlUtils.readRawResource(context, R.raw.vertext);
        String fragmentCode = GlUtils.readRawResource(context, R.raw.enhanced_spectrum);
        int programObjectId;

        // Each stage runs only if the one before returned a nonzero handle, so any failure leaves
        // program at 0; the link result is not read back.
        vertexShader = GlUtils.compileShader(GL_VERTEX_SHADER, vertexCode);
        programObjectId = 0;
        if (vertexShader != 0) {
            fragmentShader = GlUtils.compileShader(GL_FRAGMENT_SHADER, fragmentCode);
            if (fragmentShader != 0) {
                programObjectId = glCreateProgram();
                if (programObjectId != 0) {
                    glAttachShader(programObjectId, vertexShader);
                    glAttachShader(programObjectId, fragmentShader);
                    glLinkProgram(programObjectId);
                }

            }

        }
        this.program = programObjectId;
        this.textureId = id;
        this.textureSize = length;
    }

    @Override
    public final void render(int width, int height) {
        int resolutions[][] = new int[][]{
                {textureSize, 2}
        };
        int x2 = 0;
        int textureIds[] = new int[]{textureId};
        FloatBuffer vertices = vertexBuffer;
        FloatBuffer texCoords = texCoordBuffer;
        glUseProgram(program);
        // Uniforms are looked up by name on every frame; iTime counts seconds since the inherited
        // startTime, and iFrame passes the inherited frameCount.
        glUniform3fv(glGetUniformLocation(program, "iResolution"), 1, FloatBuffer.wrap(new float[]{
                width,
                height,
                1.0f
        }));
        float elapsedSeconds;
        elapsedSeconds = (float) (System.currentTimeMillis() - startTime) / 1000.0f;
        glUniform1f(glGetUniformLocation(program, "iTime"), elapsedSeconds);
        glUniform1i(glGetUniformLocation(program, "iFrame"), frameCount);

        int position = glGetAttribLocation(program, "vPosition");
        glEnableVertexAttribArray(position);
        // Two floats per vertex with an 8-byte stride, so both buffers hold tightly packed x, y
        // pairs.
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 8, vertices);
        position = glGetAttribLocation(program, "vTexCoord");
        glEnableVertexAttribArray(position);
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 8, texCoords);

        // Runs once, for x2 0: it binds the spectrum texture to unit 0 and points iChannel0 at
        // that unit.
        while (x2 <= 0) {
            position = glGetUniformLocation(program, "iChannel".concat(String.valueOf(x2)));
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, textureIds[x2]);
            glUniform1i(position, x2);

            x2++;
        }
        float floatArray[] = new float[3];
        // The channel resolution passed is the texture length by 2 rows, with 1 as the third
        // component.
        for (x2 = 0; x2 <= 0; x2++) {
            float f = resolutions[x2][0];
            float f2 = resolutions[x2][1];
            floatArray[0] = f;
            floatArray[1] = f2;
            floatArray[2] = 1.0f;
        }
        glUniform3fv(glGetUniformLocation(program, "iChannelResolution"), 1, FloatBuffer.wrap(floatArray));
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

    }

}
