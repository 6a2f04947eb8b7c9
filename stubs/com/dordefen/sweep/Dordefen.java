package com.dordefen.sweep;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Stand-in for the sweep SDK's panorama image ("dordefen"), part of its geometry engine that is not
 * in the tree: it keeps the image, its state, its links to the neighbouring images and its GL
 * textures, as the sweep and its view read them.
 */
public class Dordefen implements Cloneable {
    public static final int STATE_VOID = 0;
    public static final int STATE_READY = 1;

    public int m_nId;
    public int m_nState = STATE_VOID;
    public int m_nDistance;
    public int m_nLowResTextureID;
    public int m_nHighResTextureID;
    public byte[] m_baImage;
    public int m_baSize;
    public float[] m_fRenderMatrix = new float[16];
    /**
     * [0] leads to the next image, [1] to the previous one.
     */
    public Transition[] m_aTransitions = new Transition[2];
    public Sweep m_oSweep;

    /**
     * The clone has its own matrix and no links: Sweep.clone links it again.
     */
    @Override
    public Dordefen clone() {
        try {
            Dordefen oDordefen = (Dordefen) super.clone();
            oDordefen.m_fRenderMatrix = m_fRenderMatrix.clone();
            oDordefen.m_aTransitions = new Transition[2];
            return oDordefen;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void CreateLowResTexture(Bitmap bmImage) {
        m_nLowResTextureID = createTexture(bmImage);
        m_nState = STATE_READY;
    }

    public void CreateHighResTexture(Bitmap bmImage) {
        m_nHighResTextureID = createTexture(bmImage);
        m_nState = STATE_READY;
    }

    /**
     * With bDelete the texture is deleted from the GL context (that context must be current).
     */
    public void DestroyLowResTexture(boolean bDelete) {
        m_nLowResTextureID = deleteTexture(m_nLowResTextureID, bDelete);
    }

    public void DestroyHighResTexture(boolean bDelete) {
        m_nHighResTextureID = deleteTexture(m_nHighResTextureID, bDelete);
    }

    private static int createTexture(Bitmap bmImage) {
        int[] aTexture = new int[1];
        GLES20.glGenTextures(1, aTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, aTexture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmImage, 0);
        return aTexture[0];
    }

    private static int deleteTexture(int nTextureID, boolean bDelete) {
        if (bDelete && nTextureID != 0) {
            GLES20.glDeleteTextures(1, new int[] {nTextureID}, 0);
        }
        return 0;
    }
}
