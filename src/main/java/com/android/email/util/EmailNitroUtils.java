package com.android.email.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.amazon.fireos.capability.Capability;
import com.amazon.kcp.pim.commonui.PimSipFlowResult;
import com.amazon.kcp.pim.commonui.PimSipHelper;
import com.amazon.pim.logging.Logging;
import com.android.email.R;
import com.google.common.annotations.VisibleForTesting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Obtain Nitro boolean state and Nitro features to interact with Hands Free Pen flows.
 */
public class EmailNitroUtils
{
    private static final String TAG = EmailNitroUtils.class.getSimpleName();

    final static String NITRO_IMAGE_TEMP_STORE = "/mnt/sdcard/nitro_imgs/";
    final static String TEMPORARY_FILE_EXTENSION = ".copy";

    /**
     * Query Hands Free Pen technology state.
     * - Capability check for Nitro
     * - Capability check for amazon clipboard
     * @return {@code true} if both Nitro and the amazon clipboard are available
     */
    public static boolean isSipAvailable()
    {
        // Both capabilities are required; the clipboard check only runs when Nitro is present.
        return isNitroAvailable() && isAmazonClipboardAvailable();
    }

    /**
     * Check whether the Nitro feature is available.
     * @return {@code true} if the Nitro feature is available.
     */
    public static boolean isNitroAvailable()
    {
        return Capability.isFeatureAvailable("NITRO");
    }

    /**
     * Check if device supports AmazonClipboard
     * @return {@code true} is support for AmazonClipboard is available
     */
    public static boolean isAmazonClipboardAvailable()
    {
        return Capability.isFeatureAvailable("AMAZON_CLIPBOARD");
    }

    /**
     * Send the result of a Hands Free flow.
     * @param isSip SIP flag of the result
     * @param finalDestination Zone that the event occurred
     * @param view view that was interacted with
     * @param sessionId Id related to the flow
     */
    public static void sendSipFlowResult(boolean isSip, Rect finalDestination, View view, int sessionId)
    {
        PimSipFlowResult result = new PimSipFlowResult(isSip, finalDestination);
        PimSipHelper.sendSipFlowResult(view, result, sessionId);
    }

    /**
     * Send the result of a Hands Free flow together with a bitmap.
     * @param isSip SIP flag of the result
     * @param finalDestination Zone that the event occurred
     * @param view view that was interacted with
     * @param sessionId Id related to the flow
     * @param bm Bitmap being passed with the result
     */
    public static void sendSipFlowResult(boolean isSip, Rect finalDestination, View view, int sessionId, Bitmap bm)
    {
        PimSipFlowResult result = new PimSipFlowResult(isSip, finalDestination, bm);
        PimSipHelper.sendSipFlowResult(view, result, sessionId);
    }

    /**
     * Pad Bitmap to add ink tap-to-edit padding
     * @param context Context used to get resources
     * @param bitmap Bitmap to generate padding for
     * @return Bitmap containing padding and the provided bitmap 
     */
    public static Bitmap addTapToEditPadding(Context context, Bitmap bitmap)
    {
        // Calculate the image size
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Add the padding
        float imagePadding = context.getResources().getDimension(R.dimen.ink_image_padding);
        // The float padding is added to an int, and the compound assignment truncates the result.
        // With width 100 and padding 12.3, 100 + 24.6 becomes 124.
        width += imagePadding * 2;
        height += imagePadding * 2;

        // ARGB_8888 keeps an alpha channel. Nothing is drawn into the border area, so it keeps the
        // pixels createBitmap starts with.
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Make the returnedBitmap the source for the canvas
        Canvas canvas = new Canvas(returnedBitmap);

        Paint paint = new Paint();

        // Offsetting by the padding on both axes leaves an equal margin on all four sides.
        canvas.drawBitmap(bitmap, imagePadding, imagePadding, paint);
        // The input bitmap is recycled here, so callers must use only the returned bitmap
        // afterwards.
        bitmap.recycle();

        return returnedBitmap;       
    }

    /**
     * Create a non-null temporary file
     * Ensure the temporary image directory exists
     * @return temporary file object
     */
    @VisibleForTesting
    static File createNitroTemporaryFile()
    {
        File dir = new File(NITRO_IMAGE_TEMP_STORE);
        // mkdir creates only the last directory, so the parent path must already exist.
        if(!dir.exists())
        {
            dir.mkdir();
        }
        // A random UUID name gives each call a distinct file. The file is only named here and is
        // created when it is first written.
        return new File(dir, UUID.randomUUID().toString()
                + TEMPORARY_FILE_EXTENSION);
    }

    /**
     * Compress the bitmap as PNG into a temporary file, returning its
     * Uri location. This is the format Nitro is expecting
     * @param context unused
     * @param bitmap containing image to write to file
     * @return Uri of temporary file, or null if bitmap is null or the file could not be written
     */
    public static Uri copyStream(Context context, Bitmap bitmap)
    {
        Uri toReturn = null;
        if(bitmap != null)
        {
            File outFile = EmailNitroUtils.createNitroTemporaryFile();
            //copy to temporary file and get uri
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(outFile);
                //convert to byte[]                                                 
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect. The whole image is
                // buffered in memory before it is written.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos); 
                byte[] bitmapdata = bos.toByteArray();
                out.write(bitmapdata);

            }
            catch (IOException e)
            {
                Logging.error(TAG, "Problem writing file");
                return null;
            }
            finally
            {
                try
                {
                    if(out != null)
                    {
                        out.close();
                    }
                }
                catch(IOException e)
                {
                    Logging.error(TAG, "Problem closing file");
                }
            }
            // The Uri is built only after a successful write, whether or not the close succeeded.
            toReturn = Uri.fromFile(outFile); 
        }
        return toReturn;
    }

    /**
     * Show simple alert dialog for error during Ink flow.
     * @param activity current activity
     */
    public static void showOnFlowErrorDialog(Activity activity)
    {
        // The dialog carries only a message and a dismissing OK button, with no follow-up action.
        new AlertDialog.Builder(activity)
            .setMessage(R.string.flow_error_dialog_message)
            .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            })
            .show();
    }

    /**
     * Show simple alert dialog for error during Ink Smart Card flow.
     * @param activity current activity
     */
    public static void showSmartCardFlowNotSupported(Activity activity)
    {
        new AlertDialog.Builder(activity)
            .setMessage(R.string.smart_card_flow_error_dialog_message)
            .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            })
            .show();
    }
}
