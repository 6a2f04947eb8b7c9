/*
 * Builds one output file for a captured tour from numbered JPEG images. The constructor loads a
 * TemplateManager from a fixed system path; encodeSEF then writes a big-endian binary header
 * holding the image count, first-image size, Settings view angles, one record per transition and
 * one translation record per transition. It closes that header, copies the first image to the
 * destination, and adds the header and every image to that copy through SEF under numbered keys.
 * The header must be closed and the copy made before the adds, since they take both paths.
 */
package com.sec.android.secvision.solutions.virtualtour;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.sec.android.secvision.sef.SEF;
import com.dordefen.sweep.TemplateManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

public class VirtualTourDataManager
{    
    /**
     * Stays null when the template file cannot be opened or read, because the constructor then
     * returns early.
     */
    private TemplateManager m_oTemplateManager = null;
    
    /**
     * Stays null unless the template load succeeds.
     */
    private int[] m_aAngles=null;

    public ArrayList<Float> mTransitionAngleList=null;
    
    public VirtualTourDataManager() {
        InputStream is;

        try {
            is = new BufferedInputStream(new FileInputStream("/system/cameradata/secvision/virtualtour/TransitionTemplates.ttf"));
            try {
                // The inner finally closes the stream whether template creation succeeds or
                // throws; a failing close is caught by the outer handler as well.
                this.m_oTemplateManager = TemplateManager.createTemplateManager(is);
            } finally {
                if (is != null)
                    is.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The object is still constructed, but with the template manager and the angle table
            // both null.
            return;
        }

        // possible angles
        this.m_aAngles = new int[] {10, 30, 45, 90};

        return;
    }
    
    /**
     * Expects 3DTour_1.jpg to 3DTour_<nImages>.jpg in strImagesPath. transitionsType needs at
     * least nImages-1 entries, and so do the other arrays when they are not null. Returns -2 when
     * there are no images, -1 when the header cannot be written, the first image cannot be copied
     * or the last image add fails, otherwise the SEF result.
     */
    public int encodeSEF(String strFilePath, String strImagesPath, int nImages, int[] transitionsType, float[] aTransitionsData,
            int[] aIsTranslationValid, Vector3[] aTranslations) {
        // Zero and negative counts both stop here, before any file is touched.
        if (nImages <= 0) {
            Log.e("VirtualTourDataManager", "No Images to save");
            return -2;
        }

        // Get the image dimension
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds of 3DTour_1.jpg are read, so no pixels are decoded; the header records
        // this one size for every image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strImagesPath + File.separator + "3DTour_" + "1.jpg", options);
        int nImageWidth = options.outWidth;
        int nImageHeight = options.outHeight;

        // Get the field of view
        float fAoVHorizontal = Settings.cameraHorizontalViewAngle;
        float fAoVVertical = Settings.cameraVerticalViewAngle;

        // Create the header file
        FileOutputStream VirtualTourFileOutStream = null;
        try {
            VirtualTourFileOutStream = new FileOutputStream(strImagesPath + File.separator + "VirtualTourHeader.bin");
            int tmp;

            // write header
            VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putInt(nImages).array(), 0, 4);
            VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putInt(nImageWidth).array(), 0, 4);
            VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putInt(nImageHeight).array(), 0, 4);
            VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat(fAoVHorizontal).array(), 0, 4);
            VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat(fAoVVertical).array(), 0, 4);

            // write transitions
            for (int i=0; i<nImages-1 ; i++) {
                tmp = transitionsType[i];
                VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putInt(tmp).array(), 0, 4);
                if (tmp == 1 || tmp == 2) {
                    // A null data array writes 0.0 in place of the value, keeping the record
                    // length unchanged.
                    if (aTransitionsData != null) {
                        VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat(aTransitionsData[i]).array(), 0, 4);
                    } else {
                        VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat((float)0.0).array(), 0, 4);
                    }
                } else if (tmp == 9 || tmp == 10) {
                    if (aTransitionsData != null) {
                        VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat(aTransitionsData[i]).array(), 0, 4);
                    } else {
                        VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat((float)0.0).array(), 0, 4);
                    }
                } else if (tmp == 13 || tmp == 11 || tmp == 14 || tmp == 12) {
                        // These types always carry two zero floats, whatever aTransitionsData
                        // holds.
                        VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat((float)0.0).array(), 0, 4);
                        VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat((float)0.0).array(), 0, 4);
                } else {
                    // Any other type still gets one zero float, so every type outside 11 to 14 has
                    // the same 8-byte record.
                    VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat((float)0.0).array(), 0, 4);
                }
            }

            // write translations
            for (int i = 0; i < nImages-1; i++) {
                int isTranslationValid = 0;
                // The flag is read only when both arrays are present; otherwise it is written as 0
                // with zero coordinates.
                if(aIsTranslationValid != null && aTranslations != null) {
                    isTranslationValid = aIsTranslationValid[i];
                }

                VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putInt(isTranslationValid).array(), 0, 4);
                // The flag has already been written, so a flag of 1 with any NaN component is
                // stored alongside three zeros; any flag other than 1 also gets zeros.
                if(isTranslationValid == 1 && !Float.isNaN(aTranslations[i].x) && !Float.isNaN(aTranslations[i].y) && !Float.isNaN(aTranslations[i].z)) {
                    VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat(aTranslations[i].x).array(), 0, 4);
                    VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat(aTranslations[i].y).array(), 0, 4);
                    VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat(aTranslations[i].z).array(), 0, 4);
                } else {
                    VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat((float)0.0).array(), 0, 4);
                    VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat((float)0.0).array(), 0, 4);
                    VirtualTourFileOutStream.write(ByteBuffer.allocate(4).putFloat((float)0.0).array(), 0, 4);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The stream is closed on every path, including the early -1 returns, so the header
            // file is complete before the later steps use it.
            if (VirtualTourFileOutStream != null) {
                try {
                    VirtualTourFileOutStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Slot 0 is the header and slots 1 to nImages the images, so an image's number equals its
        // array index.
        String[] sefDataNames = new String[nImages+1];
        String[] sefKeyNames = new String[nImages+1];
        sefDataNames[0] = strImagesPath + File.separator + "VirtualTourHeader.bin";
        sefKeyNames[0] = "VirtualTour_Info";
        for (int i=1; i <= nImages; i++) {
            sefDataNames[i] = strImagesPath + File.separator + "3DTour_" + Integer.toString(i) + ".jpg";
            // Locale.US keeps ASCII digits, and %03d pads to three, so image 7 becomes
            // VirtualTour_007 while numbers from 1000 keep all their digits.
            sefKeyNames[i] = String.format(Locale.US, "VirtualTour_%03d", i);
        }

        String version = SEF.getVersion();
        Log.v("VirtualTourDataManager", "SEF version = " + version);

        // A failed copy is logged and returns -1 before any SEF add.
        try {
            // First image is copied as the main stream.
            this.copyFile(sefDataNames[1], strFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        // Only the result of the last add reaches the check below; this one and the earlier image
        // results are overwritten in the loop.
        int ret = SEF.addSEFDataFile(strFilePath, sefKeyNames[0], sefDataNames[0], 0x850, 1);

        for (int i=1; i <= nImages; i++) {
            ret = SEF.addSEFDataFile(strFilePath, sefKeyNames[i], sefDataNames[i], 1, 1);
        }

        // With nImages = 3, only the add of 3DTour_3.jpg decides whether the method returns 1 or
        // -1.
        if(ret != 1) {
            return -1;
        }

        return ret;
    }

    /**
     * Overwrites any existing target file and streams the source across in 1 KB chunks.
     */
    private void copyFile(String sourceFilePath, String targetFilePath) throws IOException
    {
        File srcDataFile = new File(sourceFilePath);
        // Opened before the try, so a missing source throws FileNotFoundException straight to the
        // caller with nothing yet to close.
        FileInputStream source = new FileInputStream(srcDataFile);

        File targetDataFile = new File(targetFilePath);
        FileOutputStream target = null;

        try {
            target = new FileOutputStream(targetDataFile);
            byte[] buf = new byte[1024];
            int bytesRead = source.read(buf);
            // read returns -1 at end of file, ending the loop; it returns 0 only for an empty
            // buffer, which a 1 KB buffer never is.
            while (bytesRead > 0) {
                target.write(buf, 0, bytesRead);
                bytesRead = source.read(buf);
            }
        } finally {
            // Both streams are closed in finally, so a failed target open or write still releases
            // the source.
            if(source != null)
                source.close();
            if(target != null)
                target.close();
        }
    }
}
