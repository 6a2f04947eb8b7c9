/*
 * Wraps a native ARGB pixel buffer, identified by a long handle, together with its width and
 * height, and recycles these buffers through a small shared pool. createARGB first takes a pooled
 * bitmap of exactly the requested size and allocates natively only when none matches. dispose
 * returns the bitmap to the pool, and only eviction from a full pool frees native memory through
 * destroy. A handle of 0 marks a bitmap whose native memory has been freed.
 */
package cn.norvavio.moffice.pdf.core.shared;

import android.graphics.Rect;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.base.utils.KSLog;
import cn.norvavio.moffice.pdf.core.util.JNIUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PDFBitmap {
    private static final String TAG = "PDFBitmap";
    private static final int MAX_POOL_SIZE = 4;
    /**
     * Ordered oldest first. It is guarded by the PDFBitmap.class lock, which both the synchronized
     * block in createARGB and the static synchronized add take.
     */
    private static final List<PDFBitmap> sPool = new LinkedList<PDFBitmap>();

    private long mNativeBitmap;
    private int mWidth;
    private int mHeight;
    /**
     * Reused Java-side copy of the pixels, allocated lazily by getPixels.
     */
    private int[] mBuffer;

    private PDFBitmap(final long nativeBitmap, final int width, final int height) {
        if (Config.DEBUG) {
            Assert.assertTrue(nativeBitmap != 0);
            Assert.assertTrue(width > 0);
            Assert.assertTrue(height > 0);
        }

        mNativeBitmap = nativeBitmap;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Same as createARGB(width, height), but fills every pixel with color so that a recycled
     * bitmap does not show its previous contents.
     */
    public static final PDFBitmap createARGB(int width, int height, int color) {
        PDFBitmap result = createARGB(width, height);
        if (result != null)
            result.eraseColor(color);
        return result;
    }

    /**
     * A pooled bitmap matches only on exact width and height, so a 100x200 request will not reuse
     * a 200x100 one. A reused bitmap keeps its old pixels.
     */
    public static final PDFBitmap createARGB(int width, int height) {
        synchronized (PDFBitmap.class) {
            Iterator<PDFBitmap> iter = sPool.iterator();
            while (iter.hasNext()) {
                final PDFBitmap bitmap = iter.next();
                if (bitmap.mWidth == width && bitmap.mHeight == height) {
                    iter.remove();
                    return bitmap;
                }
            }
        }

        if (Config.DEBUG) {
            KSLog.d(TAG, "new PDFBitmap width = " + width + "; height = " + height);
        }
        // The handle object is passed to native_createARGB. A return code of 0 counts as success,
        // and any other code makes this method return null.
        Long nativeBitmap = JNIUtils.initialNativeHandle();
        int ret = native_createARGB(width, height, nativeBitmap);
        Assert.assertTrue("PDFBitmap.native_createARGB() failed", ret == 0 && nativeBitmap != 0);
        return ret == 0 ? new PDFBitmap(nativeBitmap.longValue(), width, height) : null;
    }

    /**
     * Appends a released bitmap at the tail; if four are already pooled, the head (oldest) is
     * removed and its native memory freed first. Example: with A, B, C and D pooled, add(E)
     * destroys A and leaves B, C, D, E.
     */
    private static final synchronized void add(final PDFBitmap bitmap) {
        final List<PDFBitmap> pool = sPool;
        if (pool.size() >= MAX_POOL_SIZE) {
            PDFBitmap removeBitmap = pool.remove(0);
            if (Config.DEBUG)
                KSLog.d(TAG, "destroy PDFBitmap width = " + removeBitmap.mWidth + "; height = " + removeBitmap.mHeight);
            removeBitmap.destroy();
        }
        pool.add(bitmap);
    }

    public final boolean isValid() {
        return mNativeBitmap != 0;
    }

    public void eraseColor(final int color) {
        if (Config.DEBUG) {
            Assert.assertTrue("PDFBitmap is NOT valid.", isValid());
        }
        // Outside debug builds a freed bitmap is silently ignored rather than passed to native
        // code.
        if (mNativeBitmap == 0) {
            return;
        }
        native_eraseColor(mNativeBitmap, color);
    }

    public void fillRect(final Rect rect, final int color) {
        if (Config.DEBUG) {
            Assert.assertTrue("PDFBitmap is NOT valid.", isValid());
        }
        native_fillRect(mNativeBitmap, color,
                rect.left, rect.top, rect.right, rect.bottom);
    }

    public int[] getPixels() {
        if (Config.DEBUG) {
            Assert.assertTrue("PDFBitmap is NOT valid.", isValid());
        }
        if (mNativeBitmap == 0) {
            return null;
        }
        // The array is sized width*height once and refilled on each call, so callers share one
        // array whose contents change on the next getPixels.
        if (mBuffer == null) {
            mBuffer = new int[mWidth * mHeight];
        }
        native_getPixels(mNativeBitmap, mBuffer);
        return mBuffer;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Does not free native memory. The bitmap goes back to the pool, where createARGB may hand it
     * to another caller, so it must not be used after this call.
     */
    public void dispose() {
        add(this);
    }

    private void destroy() {
        if (Config.DEBUG) {
            Assert.assertTrue("PDFBitmap is NOT valid.", isValid());
        }
        if (mNativeBitmap == 0) {
            return;
        }
        native_dispose(mNativeBitmap);
        // Zeroing the handle makes isValid return false and lets the early return guard any later
        // destroy.
        mNativeBitmap = 0;
        mBuffer = null;
    }

    public long getHandle() {
        if (Config.DEBUG) {
            Assert.assertTrue("PDFBitmap is NOT valid.", isValid());
        }
        return mNativeBitmap;
    }

    private static native int native_createARGB(int width, int height, Long nativeHandle);

    private native void native_dispose(final long handle);
    private native void native_eraseColor(final long handle, final int color);
    private native void native_fillRect(
            final long handle, final int color,
            final int left, final int top, final int right, final int bottom
    );
    private native void native_getPixels(final long handle, final int[] pixels);
}
