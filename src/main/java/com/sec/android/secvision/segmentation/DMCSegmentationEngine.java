/*
 * Loads the segmentation and matting native libraries when the class initializes. It keeps one
 * session's bitmaps and scribble history, along with flags that switch individual algorithm steps
 * on or off. dump() writes that state into a new folder under /mnt/sdcard/AutoShapeDump, named by
 * the current time: the history as a Java-serialized file, four images as PNG, and the mask and
 * alpha matte as raw pixel bytes. Each output has its own try block, so an I/O failure on one file
 * is logged and the remaining files are still attempted. DMCSegmentationEngine$1 is a Thread whose
 * run() calls dump().
 */
package com.sec.android.secvision.segmentation;

import android.graphics.Bitmap;
import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

@Deprecated
public class DMCSegmentationEngine implements ISegmenter
{
    /**
     * Libraries load in the listed order the first time the class initializes; if one is absent,
     * System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
     */
    static
    {
        System.loadLibrary("somp");

        System.loadLibrary("OpenCv");
        System.loadLibrary("SRIBSE_Lib");
        System.loadLibrary("SRIBSE_Interface");
        System.loadLibrary("DualShotMattingCoreLIB");
        System.loadLibrary("DMCImageMatting");
    }

    /**
     * Every bitmap here and mScribbleHistory must be non-null when dump() runs, because it reads
     * each one's width and height unchecked. The resulting NullPointerException is not caught by
     * the IOException handlers, so it ends the dump partway.
     */
    private Bitmap mInputBitmap;
    private Bitmap mResultBitmap;
    private Bitmap mMaskBitmap;
    private Bitmap mIntermediateBitmap;
    private Bitmap mAlphaMatteBitmap;
    private Bitmap mStrokeBitmap;
    private ScribbleHistory mScribbleHistory;

    private boolean mIsRunning = false;
    private boolean mIsCancelled = false;
    private boolean mIsInitialized = false;

    private boolean mIsSRIBGraphCut = true; // flag for applying SRIBGraphCut
    private int mDownsizeFactor = 1; // Downsizing Factor
    private boolean mIsSRIBColorModel = true; // flag for applying SRIBColorModel
    private boolean mIsIntelligentUpscaling = false; // flag for applying Intelligent Upscaling
    private boolean mIsSlimcut = false; // flag for applying Slimcut
    private boolean mIsROI = true; // flag for applying ROI

    /**
     * Dumping is allowed only on a build that is not shipped to users (Samsung's Debug.isProductShip(), 1 on a
     * shipped build, read as the platform's build type "user").
     */
    private static final boolean DEBUG_DUMP = !"user".equals(android.os.Build.TYPE);

    private static int SEGMENT_BOUND_MARGIN = 10;
    /**
     * Serializes the whole history to the file path it receives; dump() passes a .dat file path,
     * not a folder. An IOException is printed and swallowed, and the finally block closes both
     * streams even if writeObject throws; closeQuietly ignores errors from re-closing them after
     * success.
     */
    private void serializeHistory(ScribbleHistory history, String folderPath)
    {
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try
        {
            fileOut = new FileOutputStream(folderPath);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(history);
            out.close();
        }
        catch (IOException i)
        {
            i.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(fileOut);
        }
    }

    /**
     * Package-private so DMCSegmentationEngine$1 can call it. Outputs are written in a fixed
     * order: history, input, stroke, result, intermediate, mask, alpha. Image names put width
     * before height and then the time, so a 1080x1920 input becomes Input_1080_1920_<time>.png.
     */
    final void dump()
    {
        Log.d("DMCSegmentationEngine", "Dump Start.");
        String SCREENSHOTS_DIR_NAME = "/mnt/sdcard/AutoShapeDump";
        String SCREENSHOT_FILE_NAME_TEMPLATE_INPUT = "Input_%s_%s_%s.png";
        String SCREENSHOT_FILE_NAME_TEMPLATE_RESULT = "Result_%s_%s_%s.png";
        String SCREENSHOT_FILE_NAME_TEMPLATE_STROKE = "Stroke_%s_%s_%s.png";
        String SCREENSHOT_FILE_NAME_TEMPLATE_INTERMEDIATE_RESULT = "Intermediate_%s_%s_%s.png";
        String SCREENSHOT_FILE_NAME_TEMPLATE_MASK = "Mask_%s_%s_%s.raw";
        String SCREENSHOT_FILE_NAME_TEMPLATE_ALPHA = "AlphaMask_%s_%s_%s.raw";
        String SCREENSHOT_FILE_NAME_TEMPLATE_PATH_HISTORY = "PathHistory_%s.dat";
        String SCREENSHOT_FILE_PATH_TEMPLATE = "%s/%s/%s";

        // This timestamp has one-second resolution and names both the folder and every file. Two
        // dumps in the same second share a folder; createNewFile then returns false and
        // FileOutputStream truncates, so the later dump overwrites the earlier files.
        String captureTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis()));

        File mediaFolderPath = new File(SCREENSHOTS_DIR_NAME + "/" + captureTime);

        // The mkdirs result is not checked; if the folder cannot be made, each later
        // FileOutputStream throws, the error is caught, and that file is skipped.
        if (!mediaFolderPath.exists())
        {
            mediaFolderPath.mkdirs();
        }

        // Create .nomedia file to hide current folder from media scanner
        try
        {
            // The %s/%s/%s template is filled as base folder, time folder, file name, the same
            // layout every output below uses.
            File newFile = new File(String.format(SCREENSHOT_FILE_PATH_TEMPLATE, SCREENSHOTS_DIR_NAME, captureTime, ".nomedia"));
            if (!newFile.exists())
            {
                newFile.createNewFile();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // out is shared by all image blocks; if a block fails before reassigning it, its finally
        // re-closes the previous, already closed stream, which closeQuietly tolerates.
        FileOutputStream out = null;
        String imageFileName = "";
        String imageFilePath = "";

        imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE_PATH_HISTORY, captureTime);
        imageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE, SCREENSHOTS_DIR_NAME, captureTime, imageFileName);
        serializeHistory(mScribbleHistory, imageFilePath);

        imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE_INPUT, mInputBitmap.getWidth(), mInputBitmap.getHeight(), captureTime);
        imageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE, SCREENSHOTS_DIR_NAME, captureTime, imageFileName);
        try
        {
            File imageFile = new File(imageFilePath);
            imageFile.createNewFile();
            out = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 has no effect here.
            mInputBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }

        imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE_STROKE, mStrokeBitmap.getWidth(), mStrokeBitmap.getHeight(), captureTime);
        imageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE, SCREENSHOTS_DIR_NAME, captureTime, imageFileName);
        try
        {
            File imageFile = new File(imageFilePath);
            imageFile.createNewFile();
            out = new FileOutputStream(imageFile);
            mStrokeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }

        imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE_RESULT, mResultBitmap.getWidth(), mResultBitmap.getHeight(), captureTime);
        imageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE, SCREENSHOTS_DIR_NAME, captureTime, imageFileName);
        try
        {
            File imageFile = new File(imageFilePath);
            imageFile.createNewFile();
            out = new FileOutputStream(imageFile);
            mResultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }

        imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE_INTERMEDIATE_RESULT, mIntermediateBitmap.getWidth(), mIntermediateBitmap.getHeight(), captureTime);
        imageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE, SCREENSHOTS_DIR_NAME, captureTime, imageFileName);
        try
        {
            File imageFile = new File(imageFilePath);
            imageFile.createNewFile();
            out = new FileOutputStream(imageFile);
            mIntermediateBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }

        // The .raw file holds only pixel bytes with no header, so the width and height survive
        // only in its name.
        imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE_MASK, mMaskBitmap.getWidth(), mMaskBitmap.getHeight(), captureTime);
        imageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE, SCREENSHOTS_DIR_NAME, captureTime, imageFileName);
        try
        {
            File imageFile = new File(imageFilePath);
            imageFile.createNewFile();
            out = new FileOutputStream(imageFile);

            // The buffer holds one byte per pixel, so 640x480 gives 307,200 bytes.
            // copyPixelsToBuffer throws if the bitmap's pixel data is larger, so this fits only a
            // config storing one byte per pixel, such as ALPHA_8.
            ByteBuffer outputBuffer = ByteBuffer.allocateDirect(mMaskBitmap.getWidth() * mMaskBitmap.getHeight());
            mMaskBitmap.copyPixelsToBuffer(outputBuffer);
            out.write(outputBuffer.array());
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }

        imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE_ALPHA, mAlphaMatteBitmap.getWidth(), mAlphaMatteBitmap.getHeight(), captureTime);
        imageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE, SCREENSHOTS_DIR_NAME, captureTime, imageFileName);
        try
        {
            File imageFile = new File(imageFilePath);
            imageFile.createNewFile();
            out = new FileOutputStream(imageFile);

            // Uses the same one-byte-per-pixel sizing as the mask, so the alpha matte bitmap needs
            // such a config too.
            ByteBuffer outputBuffer = ByteBuffer.allocateDirect(mAlphaMatteBitmap.getWidth() * mAlphaMatteBitmap.getHeight());
            mAlphaMatteBitmap.copyPixelsToBuffer(outputBuffer);
            out.write(outputBuffer.array());

            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
        Log.d("DMCSegmentationEngine", "Dump end.");
    }
}
