package com.huawei.email.activity.vip;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the contacts' thumbnails of the VIP list rows: the photo row of the contacts provider with
 * the given id is read off the main thread and shown in the row's image view, unless the view has
 * been given another photo (or none) meanwhile.
 */
public final class ListPhotoManager {
    private static ListPhotoManager sInstance;

    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The photo id each view waits for (main thread only). */
    private final Map<ImageView, Long> mPending = new WeakHashMap<>();

    private ListPhotoManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ListPhotoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ListPhotoManager(context);
        }
        return sInstance;
    }

    /** Shows the thumbnail of the contacts photo row photoId in view (none for an id of 0 or less). */
    public void loadThumbnail(final ImageView view, final long photoId, boolean darkTheme) {
        view.setImageDrawable(null);
        if (photoId <= 0) {
            mPending.remove(view);
            return;
        }
        mPending.put(view, photoId);
        mExecutor.execute(() -> {
            final Bitmap bitmap = loadPhoto(photoId);
            mMainHandler.post(() -> {
                Long wanted = mPending.get(view);
                if (wanted != null && wanted == photoId) {
                    mPending.remove(view);
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    /** Forgets the photo the view waits for and clears it. */
    public void removePhoto(ImageView view) {
        mPending.remove(view);
        view.setImageDrawable(null);
    }

    private Bitmap loadPhoto(long photoId) {
        try (Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},
                ContactsContract.Data._ID + "=?", new String[] {Long.toString(photoId)}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            byte[] data = cursor.getBlob(0);
            return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
