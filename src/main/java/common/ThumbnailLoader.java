package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.email.utils.MimeType;

import java.io.IOException;
import java.io.InputStream;

/**
 * The tablet build's attachment thumbnails (named under its truncated package as its callers import it): a
 * picture's content scaled down to the view, any other file its type's icon.
 */
public class ThumbnailLoader {
    /** The longest side, in pixels, a thumbnail is decoded to. */
    private static final int THUMBNAIL_SIZE = 256;

    public static void load(String contentUri, String mimeType, ImageView view, int iconRes) {
        view.setImageResource(iconRes);
        if (TextUtils.isEmpty(contentUri) || !MimeType.isImageMimeType(mimeType)) {
            return;
        }
        Uri uri = Uri.parse(contentUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!decode(view, uri, options)) {
            return;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        decode(view, uri, options);
    }

    /** Decodes the content with the options; a decoded picture is shown. False when the content can't be read. */
    private static boolean decode(ImageView view, Uri uri, BitmapFactory.Options options) {
        try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
            return in != null;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
