package com.dordefen.gles;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles and links the sweep view's GL programs.
 */
public final class ShaderHelper {
    private static final String TAG = "ShaderHelper";

    private ShaderHelper() {
    }

    /**
     * The linked program of the two shaders, or 0 when a shader does not compile or the program
     * does not link.
     */
    public static int LoadProgram(String strVertexShader, String strFragmentShader) {
        int nVertexShader = LoadShader(GLES20.GL_VERTEX_SHADER, strVertexShader);
        int nFragmentShader = LoadShader(GLES20.GL_FRAGMENT_SHADER, strFragmentShader);
        if (nVertexShader == 0 || nFragmentShader == 0) {
            GLES20.glDeleteShader(nVertexShader);
            GLES20.glDeleteShader(nFragmentShader);
            return 0;
        }
        int nProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(nProgram, nVertexShader);
        GLES20.glAttachShader(nProgram, nFragmentShader);
        GLES20.glLinkProgram(nProgram);
        int[] aStatus = new int[1];
        GLES20.glGetProgramiv(nProgram, GLES20.GL_LINK_STATUS, aStatus, 0);
        GLES20.glDeleteShader(nVertexShader);
        GLES20.glDeleteShader(nFragmentShader);
        if (aStatus[0] == 0) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(nProgram));
            GLES20.glDeleteProgram(nProgram);
            return 0;
        }
        return nProgram;
    }

    private static int LoadShader(int nType, String strSource) {
        int nShader = GLES20.glCreateShader(nType);
        GLES20.glShaderSource(nShader, strSource);
        GLES20.glCompileShader(nShader);
        int[] aStatus = new int[1];
        GLES20.glGetShaderiv(nShader, GLES20.GL_COMPILE_STATUS, aStatus, 0);
        if (aStatus[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(nShader));
            GLES20.glDeleteShader(nShader);
            return 0;
        }
        return nShader;
    }
}
