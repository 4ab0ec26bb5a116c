package com.elribex.music.player.view.gl;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GlUtils {
    private static final String TAG = "GlUtils";

    /**
     * The whole raw resource as UTF-8 text, or null if it cannot be read.
     */
    public static String readRawResource(Context context, int id) {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs a current GL context. Returns the shader id, or 0 when compiling fails (the log says
     * why).
     */
    public static int compileShader(int type, String code) {
        int shader = glCreateShader(type);
        if (shader == 0 || code == null) {
            return 0;
        }
        glShaderSource(shader, code);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
