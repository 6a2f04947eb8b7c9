/*
 * Turns an image reference (a bare path, a file: URI or a content: URI) into a downsampled,
 * upright Drawable. getDrawable drives the flow: it resolves a URI to a filesystem path through
 * the document, downloads, media or content providers where it can, and otherwise keeps the URI
 * string. It then decodes either from the file, applying the EXIF rotation, or from a content
 * stream. Decoding reads only the bounds first, picks a power-of-two sample size from an 800x480
 * target narrowed to the screen width, then decodes and caps the width at 800 pixels. Separate
 * helpers read and write the EXIF orientation tag.
 */
package com.velberia.email.widget.text.maileditor.image;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private final static String TAG = "ImageUtils";

    /**
     * Target decode size; getDrawable also uses the width as a hard cap on the final bitmap width.
     */
    public final static int CAMERA_PICTURE_COMPRESS_WIDTH = 800;
    public final static int CAMERA_PICTURE_COMPRESS_HEIGHT = 480;
    /**
     * 通过Uri获取文件名。
     */
    public static String getFileName(Context context,Uri emailImageUri){
        if(emailImageUri == null){
            return null;
        }
        String imagePath;
        // Anything not starting with content: yields its path component, so a file: URI or a bare
        // path gives the path; content URIs go through provider lookup and fall back to the URI
        // text.
        if(!emailImageUri.toString().startsWith("content:")){
            imagePath = emailImageUri.getPath();
        }else{
            imagePath = getRealPathFromURI(context,emailImageUri);
            if(TextUtils.isEmpty(imagePath)){
                imagePath = emailImageUri.toString();
            }
        }
        return imagePath;
    }

    public static String getRealPathFromURI(Context context,Uri contentUri) {
        if(context == null || contentUri == null){
            return null;
        }
        return convertUriToRealPath(context, contentUri);
    }

    private static String convertUriToRealPath(Context context, Uri contentUri){
        String retVal = null;
        // 是否是4.4版本
        if(Build.VERSION.SDK_INT > 18 && DocumentsContract.isDocumentUri(context, contentUri)){
            String authority = contentUri.getAuthority();
            if(isExternalStorageUri(authority)){// 是否是外部存储
                String docId = DocumentsContract.getDocumentId(contentUri);
                // The id is split at colons. Only when the first part is primary, in any case, is
                // the second part appended to the external storage directory, e.g.
                // primary:DCIM/a.jpg becomes <external dir>/DCIM/a.jpg; other volumes leave the
                // result null.
                String[] split = docId.split(":");
                if(split != null && split.length > 1){
                    if("primary".equals(split[0].toLowerCase())){
                        retVal = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
            }else if(isDownloadsUri(authority)){// 是否是下载
                String id = DocumentsContract.getDocumentId(contentUri);
                Uri downloadsUri = Uri.parse("content://downloads/public_downloads");
                // The download document id is parsed as a number. A non-numeric id leaves the
                // path unresolved.
                try{
                    downloadsUri = ContentUris.withAppendedId(downloadsUri, Long.valueOf(id));
                    retVal = getMediaDataColumn(context, downloadsUri,null, null);
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }else if(isMediaUri(authority)){// 是否是媒体
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                if(split != null && split.length > 1){
                    // The id prefix picks the media table; an unknown prefix leaves contentUri2
                    // null, and since getMediaDataColumn catches every Throwable, any failure
                    // there comes back as null.
                    String idx = split[0].toLowerCase();
                    Uri contentUri2 = null;
                    if("image".equals(idx)){
                        contentUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }else if("video".equals(idx)){
                        contentUri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }else if("audio".equals(idx)){
                        contentUri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    String selection = "_id=?";
                    // The second part of the document id is the row id matched by the _id
                    // selection.
                    String[] selectionArgs = new String[]{split[1]};
                    retVal = getMediaDataColumn(context, contentUri2, selection, selectionArgs);
                }
            }
        }else if("content".equalsIgnoreCase(contentUri.getScheme())){// 第二种方式获取。
            // For this photos provider the last path segment is returned as the result, with no
            // query.
            if(isPhotosUri(contentUri.getAuthority())){
                retVal = contentUri.getLastPathSegment();
            }else{
                retVal = getMediaDataColumn(context, contentUri, null,null);
            }
        }else if("file".equalsIgnoreCase(contentUri.getScheme())){
            retVal = contentUri.getPath();
        }

        return retVal;
    }

    /**
     * Reads the _data column of the first matching row. Any Throwable, including a missing column
     * from getColumnIndexOrThrow, is printed and gives null, and the finally block closes the
     * cursor on every path.
     */
    public static String getMediaDataColumn(Context context, Uri uri, String selection,String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = { column };

        try{
            cursor = context.getContentResolver().query(uri, projection,selection, selectionArgs, null);
            if((cursor != null) && cursor.moveToFirst()){
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        }catch(Throwable e){
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Authorities are built from these prefixes and compared exactly, so a null authority never
     * matches any of them.
     */
    private static final String Com_Android = "com.android.";
    private static final String Com_Google = "com.google.";

    /**
     * @Description 是否来自外部存储
     */
    private static final String G_External_Storage_Document = Com_Android + "externalstorage.documents";
    public static boolean isExternalStorageUri(String authority){
        return G_External_Storage_Document.equals(authority);
    }

    /**
     * @Description 是否来自下载
     */
    private static final String G_Downloads_Document = Com_Android + "providers.downloads.documents";
    public static boolean isDownloadsUri(String authority){
        return G_Downloads_Document.equals(authority);
    }

    /**
     * @Description 是否来自媒体
     */
    private static final String G_Media_Document = Com_Android + "providers.media.documents";
    public static boolean isMediaUri(String authority){
        return G_Media_Document.equals(authority);
    }

    /**
     * @Description 是否来自于google相册
     */
    private static final String G_Photos_Uri = Com_Google + "android.apps.photos.content";
    public static boolean isPhotosUri(String authority){
        return G_Photos_Uri.equals(authority);
    }

    /*
     * 读取图片属性：旋转的角度
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        // Only the three rotation orientations map to a degree; flips, transposes, a missing tag
        // or an unreadable file all give 0.
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 设置角度
     */
    public static void setPictureDegree(String path,int degree) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Degrees other than 90, 180 and 270 write ORIENTATION_NORMAL; saveAttributes rewrites
            // the file, and I/O failures are only printed.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            switch (degree) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            }
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,String.valueOf(orientation));
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 旋转图片
     * @param degree旋转的角度
     * @param bitmap源图
     * @return Bitmap 旋转图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        // If createBitmap runs out of memory, the original is returned unrotated.
        Bitmap returnBm = null;

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            returnBm = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (returnBm == null) {
            returnBm = bitmap;
        }
        // createBitmap may hand back the source itself, e.g. for a zero rotation, so the source is
        // recycled only when a distinct bitmap came back; callers must not reuse the bitmap they
        // passed in after that.
        if (bitmap != returnBm) {
            bitmap.recycle();
        }
        return returnBm;
    }

    /*
     * 处理图片压缩大小
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight, Context context) {
        // When the screen is narrower than 800 px, the target width drops to the screen width
        // rounded down to hundreds, e.g. 720 becomes 700; the target height stays as passed.
        if(context != null){
            final WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int screenWidth = display.getWidth();

            if(screenWidth < CAMERA_PICTURE_COMPRESS_WIDTH){
                int hundred  = screenWidth/100;
                reqWidth = 100 * hundred;
            }
        }

        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        float inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            float heightSampleFlo = (float) height / reqHeight;
            float widthSampleFlo =  (float) width  / reqWidth;
            // The smaller ratio is taken, and a very wide image (width ratio at least four times
            // the height ratio) doubles it. E.g. 4000x3000 against 800x480 gives ratios 6.25 and
            // 5.0, so 5.0.
            inSampleSize = (heightSampleFlo < widthSampleFlo) ? heightSampleFlo : widthSampleFlo;
            if(( widthSampleFlo / heightSampleFlo) >= 4.0){
                inSampleSize = 2 * inSampleSize ;
            }
        }
        // Rounds up to the next power of two: 5.0 has log2 of about 2.32, ceiling 3, result 8. An
        // image already within bounds keeps 1, since log 1 is 0.
        return (int)Math.pow(2 , Math.ceil( ( Math.log(inSampleSize) / Math.log(2) ) ));
    }

    /**
     * 从本地加载图片，并对其进行压缩。
     */
    public static Bitmap getSmallBitmap(String filePath,Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight without allocating pixels; the second
        // decodes for real with the computed sample size, returning null if the file cannot be
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate ratio
        options.inSampleSize = calculateInSampleSize(options,CAMERA_PICTURE_COMPRESS_WIDTH,CAMERA_PICTURE_COMPRESS_HEIGHT, context);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }

    /**
     * 从本地加载图片，并对其进行压缩。
     */
    public static Bitmap getSmallBitmap(Context context, Uri uri) throws IOException {
        InputStream is = null;
        try{
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            is = context.getContentResolver().openInputStream(uri);
            if(is == null){
                return null;
            }
            BitmapFactory.decodeStream(is, null, options);
            // A content stream cannot be rewound, so it is closed after the bounds pass and
            // reopened for the full decode; the finally block closes whichever stream is still
            // open.
            is.close();

            is = context.getContentResolver().openInputStream(uri);
            options.inSampleSize = calculateInSampleSize(options,CAMERA_PICTURE_COMPRESS_WIDTH,CAMERA_PICTURE_COMPRESS_HEIGHT, context);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(is, null, options);
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }finally{
            if(is != null){
                is.close();
            }
        }
        return null;
    }

    public static Drawable getDrawable(Context context,String imagePathOrUri){
        Drawable drawable;
        try{
            if(TextUtils.isEmpty(imagePathOrUri)){
                return null;
            }
            Uri emailImageUri = Uri.parse(imagePathOrUri);
            if(emailImageUri == null){
                return null;
            }

            String imagePath;
            Bitmap bitmap = null;
            // A bare file path parses to a scheme-less URI; unless the provider lookup returns
            // something, the original string is kept and later decoded as a file.
            imagePath = ImageUtils.getRealPathFromURI(context,emailImageUri);
            if(TextUtils.isEmpty(imagePath)){
                imagePath = emailImageUri.toString();
            }

            // Only file-backed images get the EXIF rotation; images read through a content stream
            // keep their stored orientation.
            if(!imagePath.startsWith("content:")){
                bitmap = getSmallBitmap(imagePath,context);
                bitmap = processImageRotate(imagePath, bitmap);
            }else{
                bitmap = getSmallBitmap(context, emailImageUri);
            }
            if (bitmap == null){
                return null;
            }
            int maxWidth = ImageUtils.CAMERA_PICTURE_COMPRESS_WIDTH;

            //宽度超过上限时按比例缩放。
            if(bitmap.getWidth() > maxWidth){
                // Height is scaled by the same factor, e.g. a 1000x600 bitmap becomes 800x480.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,maxWidth, (int)(bitmap.getHeight() * (maxWidth / (bitmap.getWidth() * 1.0f))), true);
                drawable = getDrawableFromBitmap(context, scaledBitmap);
            }else{
                drawable = getDrawableFromBitmap(context, bitmap);
            }
            return drawable;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap processImageRotate(String tempPath, Bitmap bitmap) throws IOException {
        // A degree of 0, which also covers a missing or unreadable EXIF tag, returns the bitmap
        // untouched; otherwise rotateBitmapByDegree may recycle the input.
        int degree = readPictureDegree(tempPath);
        if (degree != 0) {// 旋转图片
            Bitmap bm = bitmap;
            bitmap = rotateBitmapByDegree(bm, degree);
        }
        return bitmap;
    }

    private static Drawable getDrawableFromBitmap(Context context, Bitmap bitmap) {
        Drawable d = new BitmapDrawable(context.getResources(), bitmap);
        // Bounds match the bitmap's pixel size, so the drawable draws one pixel per bitmap pixel
        // unless they are changed.
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return d;
    }

}
