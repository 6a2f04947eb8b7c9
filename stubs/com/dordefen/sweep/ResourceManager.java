package com.dordefen.sweep;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the sweep SDK's image and texture manager, part of its geometry engine that is not
 * in the tree: it reads an image's bytes (kept with the image or read from the sweep's file by the
 * image provider) and decodes it. It keeps no texture pool: each image gets its textures from the
 * sweep's createLowResTextures and createHighResTextures. Its creator sets the provider and a
 * buffer as large as the largest image.
 */
public class ResourceManager {

    public interface ImageProvider {
        void getImageDataByIndex(String strSEFFile, byte[] baImage, int nIndex);
    }

    public ImageProvider m_oImageProvider;
    public byte[] m_baImage;
    public Bitmap m_bmImage;
    private Dordefen m_oCurDordefen;

    /**
     * Decodes the image into m_bmImage.
     */
    public void getImage(Dordefen oDordefen) {
        byte[] baImage = oDordefen.m_baImage;
        if (baImage == null) {
            baImage = m_baImage;
            m_oImageProvider.getImageDataByIndex(oDordefen.m_oSweep.m_strSEFFile, baImage, oDordefen.m_nId);
        }
        if (m_bmImage != null) {
            m_bmImage.recycle();
        }
        m_bmImage = BitmapFactory.decodeByteArray(baImage, 0, oDordefen.m_baSize);
    }

    public void setCurrentDordefen(Dordefen oDordefen) {
        m_oCurDordefen = oDordefen;
    }

    public void fillTexturePool() {
    }

    public void loop(boolean bWait) {
    }
}
