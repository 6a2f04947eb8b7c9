/*
 * An inline picture span for the composer, showing a drawable for a content Uri. The picture is
 * either given to a constructor or fetched through MessageCompose.doImageFetch when the context is
 * a MessageCompose. If that fetch leaves mDrawable set, the picture is shown; otherwise a resource
 * placeholder is drawn. mImageRect holds the picture's size, updated in getDrawable, and its
 * position, updated in draw. mResourceId stays -1 for a real picture and holds a placeholder id
 * otherwise, which is what isSystemImage and the HTML size getters read.
 */
package com.android.email.activity.composer.htmlspancontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.MessageCompose;

public class Image extends DynamicDrawableSpan {

    private Context mContext;
    private Uri mContentUri;
    private String mSource;
    private String mCid;
    private String IMAGE_TAG;

    private Drawable mDrawable;
    private int mResourceId;
    /**
     * Copied into mResourceId at the start of every getDrawable call, so -1 marks a real picture.
     */
    private int mCustomResourceId = -1;
    /**
     * Once true, getDrawable no longer calls doImageFetch and shows the load-error placeholder
     * when it has no drawable.
     */
    private boolean mFetchCompleted = false;

    private int nWidthDip;
    private int nHeightDip;
    /**
     * Stays true unless a rect with non-zero size is given; the fetch is then asked for -1 x -1.
     */
    private boolean mHtmlSizeNotSet = true;

    /**
     * The rect position before the latest draw, which updateImageRect moves back to.
     */
    private PointF mPrevPoint = new PointF();
    public ImageRectF mImageRect = new ImageRectF();

    /**
     * When true, getDrawable fetches even though a drawable is already set.
     */
    private boolean nForceNewImg = false;

    public Image(Context context, Uri uri, int verticalAlignment) {
        super(verticalAlignment);
        mContext = context;
        mContentUri = uri;
        if (uri != null)
            mSource = uri.toString();
    }

    public Drawable getLoadedDrawable() {
        return mDrawable;
    }

    /** The picture its compose screen fetched: shown from now on, with no further fetch. */
    public void setLoadedDrawable(Drawable drawable) {
        mDrawable = drawable;
        mFetchCompleted = true;
        nForceNewImg = false;
    }

    public Image(Context context, Uri uri, String _IMAGE_TAG, String _cid, ImageRectF rect) {
        this(context, uri, ALIGN_BOTTOM);
        //In some case, we may not have original dimension size.
        if (rect != null
            && !(rect.width() == 0 || rect.height() == 0)) {
            nWidthDip = (int)rect.width();
            nHeightDip = (int)rect.height();
            mHtmlSizeNotSet = false;
        } else if (TextUtils.isEmpty(_cid)) {
            nWidthDip = (int)ImageUtil.IMAGE_MAX_WIDTH;
            nHeightDip = (int)ImageUtil.IMAGE_MAX_WIDTH;
        } else {
            nWidthDip = (int)ImageUtil.IMAGE_MIN_WIDTH;
            nHeightDip = (int)ImageUtil.IMAGE_MIN_WIDTH;
        }
        IMAGE_TAG = _IMAGE_TAG;
        mCid = _cid;
    }

    public Image(Context context, Uri uri, String _IMAGE_TAG, String _cid, ImageRectF rect, Drawable dw) {
        this(context, uri, _IMAGE_TAG, _cid, rect);
        if (dw != null) {
            // A BitmapDrawable is rewrapped around the same bitmap before its bounds are set to
            // the chosen size.
            if (dw instanceof BitmapDrawable) {
                Bitmap bit = ((BitmapDrawable)dw).getBitmap();
                mDrawable = new BitmapDrawable(bit);
            } else
                mDrawable = dw;
            mDrawable.setBounds(0, 0, nWidthDip, nHeightDip);
        }
        // The fetch is marked done even when dw is null; with a Uri, getDrawable then shows the
        // load-error placeholder.
        mFetchCompleted = true;
    }

    public Image(Context context, Uri uri, String _IMAGE_TAG, String _cid, ImageRectF rect,
        Drawable dw, boolean force) {
        this(context, uri, _IMAGE_TAG, _cid, rect);
        if (dw != null) {
            if (dw instanceof BitmapDrawable) {
                Bitmap bit = ((BitmapDrawable)dw).getBitmap();
                mDrawable = new BitmapDrawable(bit);
            } else
                mDrawable = dw;
            mDrawable.setBounds(0, 0, nWidthDip, nHeightDip);
        }
        nForceNewImg = force;

        // With force set, the first getDrawable call fetches a new picture even when dw was given.
        if (nForceNewImg) {
            mFetchCompleted = false;
        } else {
            mFetchCompleted = true;
        }
    }

    public Image(Image _img) {
        // The copy is built with no drawable and force set, so it fetches its own picture. Its
        // size comes from the source's current rect.
        this(_img.mContext, _img.mContentUri, _img.IMAGE_TAG, _img.mCid, _img.mImageRect, null, true);
    }

    @Override
    public Drawable getDrawable() {

        Drawable drawable = null;
        // Resetting first means a placeholder chosen by an earlier call does not stick once a real
        // drawable exists.
        mResourceId = mCustomResourceId;
        if (mDrawable == null || nForceNewImg) {
            if (mContentUri != null) {
                try {
                    // The fetch runs only while mFetchCompleted is false and the context is a
                    // MessageCompose; otherwise the load-error placeholder is used.
                    if (!mFetchCompleted && mContext instanceof MessageCompose) {
                        if (mHtmlSizeNotSet) {
                            ((MessageCompose)mContext).doImageFetch(this, -1, -1);
                        } else {
                            ((MessageCompose)mContext).doImageFetch(this, nWidthDip, nHeightDip);
                        }
                        if (mDrawable != null) {
                            drawable = mDrawable;
                        } else {
                            // The fetch left no drawable, so the default placeholder is shown for
                            // now.
                            mResourceId = R.drawable.img_default;
                        }
                    } else {
                        mResourceId = R.drawable.img_default_load_error;
                    }
                } catch (Exception e) {
                    if (Email.DEBUG)
                        e.printStackTrace();
                    mResourceId = R.drawable.img_default_load_error;
                }
            } else {
                mResourceId = R.drawable.img_default_load_error;
            }
        } else {
            drawable = mDrawable;
        }

        if (drawable == null) {
            if (mResourceId == -1) {
                mResourceId = R.drawable.img_default_load_error;
            }
            // Placeholders are sized to their intrinsic bounds, not to the image's chosen size.
            drawable = mContext.getResources().getDrawable(mResourceId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        // The rect keeps its left and top and takes the drawable's bounds as its size.
        mImageRect.setWidth(drawable.getBounds().width(), true);
        mImageRect.setHeight(drawable.getBounds().height(), true);
        return drawable;
    }

    public String getSource() {
        return mSource;
    }

    public String getImageTag() {
        return IMAGE_TAG;
    }

    public String getCid() {
        return mCid;
    }

    /**
     * Removes all image spans in the given range together with their image tags.
     */
    public static void removeSpan(Editable editable, int start, int end) {
        Image[] list_wap = editable.getSpans(start, end, Image.class);
        for (Image a_wap : list_wap) {
            editable.removeSpan(a_wap);
            SpanController.removeImageTag(a_wap.IMAGE_TAG);
        }
    }

    /**
     * Before the first getDrawable call mResourceId is still 0, so this reports true then.
     */
    public boolean isSystemImage() {
        return mResourceId != -1;
    }

    /**
     * Placeholders return null so that no size is written for them.
     */
    public Float getImageWidthForHtmlConverter() {
        return isSystemImage() ? null : mImageRect.width();
    }

    public Float getImageHeightForHtmlConverter() {
        return isSystemImage() ? null : mImageRect.height();
    }

    public void updateImageRect() {
        mImageRect.setStart(mPrevPoint.x, mPrevPoint.y, true);
    }

    public ImageRectF getImageRect() {
        return mImageRect;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
        int bottom, Paint paint) {
        mPrevPoint.set(mImageRect.left, mImageRect.top);
        // Bottom alignment puts the rect's top at bottom minus its height. For example, x = 10,
        // bottom = 100 and height 40 place it at (10, 60) through (10 + width, 100).
        if (mVerticalAlignment == ALIGN_BOTTOM) {
            mImageRect.setStart(x, bottom - mImageRect.mHeight, true);
        } else {
            mImageRect.setStart(x, top, true);
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }

    // Falls back to the image rect width when the drawable reports no size.
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
        Paint.FontMetricsInt fm) {
        int _ret = 0;
        try {
            _ret = super.getSize(paint, text, start, end, fm);
            if (_ret <= 0) _ret = (int)mImageRect.mWidth;
        } catch (Exception e) {
            // A failure while measuring makes the span zero width.
            _ret = 0;
        }
        return _ret;
    }

    public Uri getContentUri() {
        return mContentUri;
    }
    
    /**
     * Frees the bitmap through ImageUtil.clearBitmap and drops the drawable and context.
     */
    public void clear() {
        if (mDrawable != null && mDrawable instanceof BitmapDrawable) {
            ImageUtil.clearBitmap((BitmapDrawable)mDrawable);
        }
        mDrawable = null;
        mContext = null;
    }
}
