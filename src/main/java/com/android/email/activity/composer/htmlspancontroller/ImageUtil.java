/*
 * Decodes, sizes and previews images for the HTML composer and its attachments. resizeImageInside
 * reads an image from a content URI in two passes: bounds first, then a downsampled decode near
 * one megapixel, reporting the full size through the ImageRectF it is given. init derives the
 * static width and menu-height limits from the physical screen using convertToPx, whose density
 * factor is cached in nScale for all later calls; until init runs, the field defaults apply.
 * getTempFile and getTempUri create timestamped files on external storage. The attachment helpers
 * pick a placeholder icon from MIME type or file extension, or build a thumbnail bitmap from
 * whichever source the attachment's URI and id point to.
 */
package com.android.email.activity.composer.htmlspancontroller;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {


    // size of image
    public static float IMAGE_MIN_WIDTH = 100;
    /**
     * init replaces this default with the shorter real screen side minus 40dp in pixels.
     */
    public static float IMAGE_MAX_WIDTH = 900;
    public static int MAP_MIN_WIDTH = 300;

    /**
     * init sets this equal to IMAGE_MAX_WIDTH.
     */
    public static float COMPOSER_MAX_X_POSITION = 900;
    /**
     * Stays 0 until init stores 20dp converted to pixels.
     */
    public static int COMPOSER_HTML_MENU_HEIGHT;

    /**
     * Pixels for 100dp, computed on the first convertToPx call and reused for the life of the
     * process; 0 means not yet computed.
     */
    private static int nScale;

    /**
     * Supplies the content resolver for resizeImageInside; clear() drops it, after which that
     * method can no longer open streams.
     */
    private Context mContext;

    public ImageUtil(Context context) {
        mContext = context;
    }


    /** for dynamic change image size(contentResolver, uri, Width, Height) **/
    /*
     * resize image inside download when need narrow size
     */
    public Bitmap resizeImageInside(Uri uri, Integer $Width,
                                    Integer $Height, ImageRectF rect) throws IOException {
        // Returns null when the bounds pass throws; otherwise rect gets the original dimensions
        // before the real decode, whose result may itself be null.
        Bitmap result = null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // get only size of image
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // With this flag decodeStream allocates no pixels and only fills outWidth and outHeight,
        // so the size can be read cheaply before choosing a sample size.
        opts.inJustDecodeBounds = true;

        InputStream is = null;
        try {
            is = mContext.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception e) {
            // On this early return rect is left untouched.
            return result;
        }finally{
            if (is != null) {
                is.close();
            }
        }

        // rect gets the full-resolution size, not the size of the sampled bitmap, so callers keep
        // the original dimensions.
        rect.mMaxWidth = opts.outWidth;
        rect.mMaxHeight = opts.outHeight;

        // general image size < 1024*1024 ImageSize
        float scaling = 1;
        // Images of up to 1024*1024 pixels keep a sample size of 1. For example, 3000x2000 is
        // 6,000,000 px, the square root of 6,000,000 / 1,048,576 is 2.39, and 2.39 + 0.5 = 2.89,
        // which rounds to 3.
        if (1024 * 1024 < opts.outWidth * opts.outHeight)
            scaling = (float) Math.sqrt((opts.outWidth * opts.outHeight) / (1024.0f * 1024.0f)) + 0.5f;
        // BitmapFactory rounds the sample size down to a power of two, so the 3 from the example
        // above actually decodes at 1/2 per side (1500x1000).
        opts.inSampleSize = Math.round(scaling);

        // Must be cleared, or the second decode would again return no bitmap.
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inDither = true;

        is = mContext.getContentResolver().openInputStream(uri);
        // A new stream is opened above because the bounds pass consumed and closed the first one.
        try {
            result = BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception e) {
            return result;
        }finally{
            is.close();
        }
        return result;
    }

    /**
     * Convert as pixel from density independent pixel.<br />
     * except 160dpi.
     *
     * @param dip Value of density independent pixel
     * @return
     */
    public static int convertToPx(Context context, int dip) {
        // Example: at density 2.0, nScale is 200 and 40dp becomes 40 * 200 / 100 = 80px.
        if (nScale == 0) {
            nScale = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
        }
        // At the 160dpi baseline nScale is exactly 100, so the value is returned unchanged.
        if (nScale == 100)
            return dip;

        // Multiplying before dividing keeps precision; the integer division truncates, so at
        // density 1.5 (nScale 150) 15dp gives 22, not 22.5.
        return dip * nScale / 100;
    }

    /**
     * Recycles the bitmap behind the drawable, so that drawable must not be drawn again; null
     * drawables and drawables without a bitmap are ignored.
     */
    public static void clearBitmap(BitmapDrawable bitmapD){
        if( bitmapD != null){
            Bitmap bitmap = bitmapD.getBitmap();
            if(bitmap!=null)
                bitmap.recycle();
        }
    }

    /**
     * Releases the context so this instance no longer holds it.
     */
    public void clear() {
        mContext = null;
    }


    /**
     * Should run before the static limits are read, since they keep their defaults until then.
     */
    public static void init(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        // From API 17 getRealSize reports the full physical display, system bars included.
        // Example: 1080x1920 at density 3.0 gives min 1080 minus 120 (40dp) = 960.
        if (Build.VERSION.SDK_INT >= 17) {
            Point realSize = new Point();

            wm.getDefaultDisplay().getRealSize(realSize);
            IMAGE_MAX_WIDTH = Math.min(realSize.x, realSize.y) - convertToPx(context, 40);
        } else {
            int realWidth = -1;
            int realHeight = -1;
            Display display = wm.getDefaultDisplay();

            try {
                // Older releases reach the raw size through hidden Display methods by reflection;
                // if either lookup throws, the -1 initial values remain.
                realWidth = (Integer)Display.class.getDeclaredMethod("getRawWidth").invoke(display);
                realHeight = (Integer)Display.class.getDeclaredMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
            }
            IMAGE_MAX_WIDTH = Math.min(realWidth, realHeight) - convertToPx(context, 40);
        }

        IMAGE_MIN_WIDTH = convertToPx(context, 100);
        COMPOSER_MAX_X_POSITION = IMAGE_MAX_WIDTH;
        COMPOSER_HTML_MENU_HEIGHT = convertToPx(context, 20);
    }



    public static Uri getTempUri(String name) {
        File tempFile = getTempFile(name);
        return Uri.fromFile(tempFile);
    }

    /**
     * A null name becomes "/Email/IMG_<date>_<time>.jpg" under the external storage root, which
     * lands inside the directory made just below. A given name is used as a path relative to that
     * root. Names only resolve to the second, so two calls in the same second return the same
     * file.
     */
    public static File getTempFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Email");
        // mkdir creates only this one level and its result is ignored.
        dir.mkdir();
        File tempFile = null;

        long now = System.currentTimeMillis();
        Date mDate = new java.util.Date(now);
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("'/IMG'_yyyyMMdd_HHmmss");

        String nowDate = dateFormat.format(mDate);
        String tempName;
        if (name == null) {
            tempName = "/Email" + nowDate + ".jpg";
        } else {
            tempName = name;
        }

        tempFile = new File(Environment.getExternalStorageDirectory(), tempName);
        try {
            // createNewFile returns false for an existing file, and an IOException is swallowed,
            // so the returned File may already exist or may not exist at all.
            tempFile.createNewFile();
        } catch (IOException e) {}

        return tempFile;
    }



    /**
     * Checks the entries of ACCEPTABLE_ATTACHMENT_ICON_TYPES in order and the first match wins;
     * only index 4 is matched by prefix. Index 5 and any unmatched type fall back to the file
     * name's extension, and the chosen drawable is set on the view right away.
     */
    public static void getAttachPrevIconBeforeLoad(ImageView prevImgView, String mContentType, String mName) {

        Integer previewIconId = null;


        if (mContentType.equals(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[0])) {
            previewIconId = R.drawable.ic_thumb_png;
        } else if (mContentType.equals(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[1])) {
            previewIconId = R.drawable.ic_thumb_img;
        } else if (mContentType.equals(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[2])) {
            previewIconId = R.drawable.ic_thumb_jpg;
        } else if (mContentType.equals(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[3])) {
            previewIconId = R.drawable.ic_thumb_img;
        } else if (mContentType.startsWith(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[4])) {
            previewIconId = R.drawable.ic_thumb_3gp;
        } else if (mContentType.equals(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[5])) {
            // With no dot, lastIndexOf gives -1 and +1 makes it 0, so the whole name is compared;
            // "report" matches nothing and gets the generic icon.
            String ext = mName.substring(mName
                    .lastIndexOf(".") + 1);
            if (ext.equalsIgnoreCase("xlsx")) {
                previewIconId = R.drawable.ic_thumb_xlsx;
            } else if (ext.equalsIgnoreCase("pptx")) {
                previewIconId = R.drawable.ic_thumb_pptx;
            } else if (ext.equalsIgnoreCase("docx")) {
                previewIconId = R.drawable.ic_thumb_docx;
            } else if (ext.equalsIgnoreCase("hwp")) {
                previewIconId = R.drawable.ic_thumb_hwp;
            } else if (ext.equalsIgnoreCase("zip")) {
                previewIconId = R.drawable.ic_thumb_zip;
            } else if (ext.equalsIgnoreCase("png")) {
                previewIconId = R.drawable.ic_thumb_png;
            } else if (ext.equalsIgnoreCase("jpg")) {
                previewIconId = R.drawable.ic_thumb_jpg;
            } else if (ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("bmp")) {
                previewIconId = R.drawable.ic_thumb_img;
            } else if (ext.equalsIgnoreCase("txt")) {
                previewIconId = R.drawable.ic_thumb_txt;
            } else {
                previewIconId = R.drawable.ic_thumb_other;
            }
        } else if (mContentType.equals(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[6])) {
            previewIconId = R.drawable.ic_thumb_doc;
        } else if (mContentType.equals(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[7])) {
            previewIconId = R.drawable.ic_thumb_ppt;
        } else if (mContentType.equals(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[8])) {
            previewIconId = R.drawable.ic_thumb_excel;
        } else if (mContentType.equals(AttachmentUtilities.ACCEPTABLE_ATTACHMENT_ICON_TYPES[9])) {
            previewIconId = R.drawable.ic_thumb_pdf;
        }

        else if (mName != null) {
            // Extension lookup for types that matched nothing above; a name with no dot, or a null
            // name, gets the generic icon.
            int seporIdx = mName.lastIndexOf(".");
            if (seporIdx != -1) {
                String ext = mName.substring(seporIdx + 1);
                if (ext != null) {
                    if (ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("skm") || ext.equalsIgnoreCase("mpeg")) {
                        previewIconId = R.drawable.ic_thumb_3gp;
                    } else if (ext.equalsIgnoreCase("png")) {
                        previewIconId = R.drawable.ic_thumb_png;
                    } else if (ext.equalsIgnoreCase("bmp")) {
                        previewIconId = R.drawable.ic_thumb_img;
                    } else if (ext.equalsIgnoreCase("jpg")) {
                        previewIconId = R.drawable.ic_thumb_jpg;
                    } else if (ext.equalsIgnoreCase("gif")) {
                        previewIconId = R.drawable.ic_thumb_img;
                    } else if (ext.equalsIgnoreCase("hwp")) {
                        previewIconId = R.drawable.ic_thumb_hwp;
                    } else if (ext.equalsIgnoreCase("txt")) {
                        previewIconId = R.drawable.ic_thumb_txt;
                    } else if (ext.equalsIgnoreCase("doc")) {
                        previewIconId = R.drawable.ic_thumb_doc;
                    } else if (ext.equalsIgnoreCase("docx")) {
                        previewIconId = R.drawable.ic_thumb_docx;
                    } else if (ext.equalsIgnoreCase("ppt")) {
                        previewIconId = R.drawable.ic_thumb_ppt;
                    } else if (ext.equalsIgnoreCase("pptx")) {
                        previewIconId = R.drawable.ic_thumb_pptx;
                    } else if (ext.equalsIgnoreCase("xls")) {
                        previewIconId = R.drawable.ic_thumb_excel;
                    } else if (ext.equalsIgnoreCase("xlsx")) {
                        previewIconId = R.drawable.ic_thumb_xlsx;
                    } else if (ext.equalsIgnoreCase("pdf")) {
                        previewIconId = R.drawable.ic_thumb_pdf;
                    } else if (ext.equalsIgnoreCase("dat")) {
                        previewIconId = R.drawable.ic_thumb_etc;
                    } else if (ext.equalsIgnoreCase("rtf")) {
                        previewIconId = R.drawable.ic_thumb_rtf;
                    } else if (ext.equalsIgnoreCase("amr")) {
                        previewIconId = R.drawable.ic_thumb_amr;
                    }else {
                        previewIconId = R.drawable.ic_thumb_other;
                    }
                }
            } else {
                previewIconId = R.drawable.ic_thumb_other;
            }
        } else {
            previewIconId = R.drawable.ic_thumb_other;
        }

        // Every branch of the chain above assigns an id before this call.
        prevImgView.setImageResource(previewIconId);


    }

    public static Bitmap getPreviewIcon(final Context context, EmailContent.Attachment attachment) {
        try {
            // Fetch the thumbnail
            final Resources resources = context.getResources();
            int width = resources.getDimensionPixelSize(R.dimen.attachment_preview_width);
            int height = resources.getDimensionPixelSize(R.dimen.attachment_preview_height);
            Point mThumbSize = new Point(width, height);
            // DocumentsContract.isDocumentUri and getDocumentThumbnail need API 19.
            boolean KITKAT = Build.VERSION.SDK_INT >= 19;
            Bitmap previewIcon = null;

            // Decoded at full size, then scaled to exactly width x height, so the aspect ratio is
            // not kept.
            if (attachment.mContentUri.startsWith("file://")) {

                InputStream fis = context.getContentResolver().openInputStream(
                        Uri.parse(attachment.mContentUri));
                try {
                    previewIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(fis),
                            width,
                            height, true);
                } finally {
                    if (fis != null)
                        fis.close();
                }

            } else if (attachment.mId < 0) {
                // Document URIs whose MIME type is not image/ leave previewIcon null.
                if (KITKAT && DocumentsContract.isDocumentUri(context, Uri.parse(attachment.mContentUri))) {
                    if (attachment.mMimeType.startsWith("image/")) {
                        previewIcon = DocumentsContract.getDocumentThumbnail(context.getContentResolver(),
                                Uri.parse(attachment.mContentUri), mThumbSize, null);
                    }
                } else if (attachment.mContentUri.toString().contains("com.android.gallery3d.provider")) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 keeps a quarter of each side (1/16 of the pixels), and
                    // this result is not scaled to the preview size.
                    options.inSampleSize = 4;

                    InputStream con = context.getContentResolver().openInputStream(
                            Uri.parse(attachment.mContentUri));
                    previewIcon = BitmapFactory.decodeStream(con, null, options);

                    if (con != null)
                        con.close();

                } else if (attachment.mMimeType.startsWith("image/")) {
                    try {
                        // parseId reads the last path segment as a number; a non-numeric segment
                        // throws NumberFormatException and sends control to the direct decode
                        // below.
                        Long id = ContentUris.parseId(Uri.parse(attachment.mContentUri));

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;

                        // gallery
                        previewIcon = Bitmap.createScaledBitmap(MediaStore.Images.Thumbnails.getThumbnail(
                                context.getContentResolver(),
                                id, MediaStore.Images.Thumbnails.MINI_KIND,
                                options), width, height, true);
                    } catch (NumberFormatException e) {

                        InputStream ios = context.getContentResolver().openInputStream(
                                Uri.parse(attachment.mContentUri));
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;

                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(ios, null, options);
                        } finally {
                            if (ios != null)
                                ios.close();
                        }
                        // The scaled copy is kept so the quarter-size decode can be recycled at
                        // once.
                        previewIcon = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        bitmap.recycle();
                    }
                }
            } else {
                // For non-negative ids the thumbnail URI carries account key, id and the wanted
                // size, so the provider supplies the sized image and no scaling happens here.
                InputStream tis = context
                        .getContentResolver().openInputStream(
                                AttachmentUtilities.getAttachmentThumbnailUri(
                                        attachment.mAccountKey, attachment.mId,
                                        width, height)
                        );
                try {
                    previewIcon = BitmapFactory.decodeStream(tis);
                } finally {
                    if (tis != null)
                        tis.close();
                }
            }
            return previewIcon;

        } catch (Exception e) {
            // Failures such as a missing stream, a failed decode or a bad URI all end here and
            // return null.
            if (Email.DEBUG) {
                Log.d("Email", "Attachment preview failed with exception " + e.getMessage());
            }
        }

        return null;
    }


}
