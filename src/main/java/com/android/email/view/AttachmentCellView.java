/*
 * Renders one attachment as a square cell. The cell shows either a decoded image preview, or a
 * panel with the filename, a colored extension label or generic icon, and a status icon for
 * download, cancel or not supported. load() stores the AttachmentInfo and asks the
 * ContainerCallback whether it is loaded. It then takes a bitmap from AttachmentImageCache or
 * decodes a thumbnail in the background, and setImage picks the visible panel. While the cell is
 * attached, progress events from the event bus drive showProgress, and each state change rebuilds
 * the accessibility content description. AttachmentLoaderHelper is a lock-guarded record of
 * loading and loaded IDs that a container can use to answer the callback.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.api.IconViewInterface;
import com.android.email.AttachmentInfo;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.AttachmentController;
import com.android.email.util.AttachmentImageCache;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.google.common.eventbus.Subscribe;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Cell that represents a single attachment using an icon (and filename).
 * <p>
 * Use {@link AttachmentInfo} and {@link ContainerCallback} to feed information to this view.
 * <ul>
 *   <li>Use {@link #load(AttachmentInfo)} to give the object the {@link AttachmentInfo}.</li>
 *   <li>Once the {@link ContainerCallback} is set from
 *   {@link #setContainerCallback(ContainerCallback)}, the view queries the status to the callback,
 *   hence the callback must be ready before that.</li>
 *   <li>Download progress is delivered to the view using {@link AttachmentProgressEvent}</li>
 * </ul>
 */
public class AttachmentCellView extends FrameLayout implements AttachmentImageCache.Callback {

    /**
     * Framework-style constructors; each passes a null callback to init, so the cell falls back to
     * the callback that reports nothing as loading or loaded, and init receives no attribute set.
     */
    private AttachmentCellView(Context context) {
        super(context);
        init(context, null);
    }

    private AttachmentCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    private AttachmentCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    /**
     * Keeps the default 3D request of true, which init still reduces to false when 3D is disabled
     * in resources.
     */
    public AttachmentCellView(Context context, ContainerCallback containerCallback) {
        super(context);
        init(context, containerCallback);
    }

    /**
     * use3d is only a request: init ANDs it with the resource flag, so true on a device with 3D
     * disabled still inflates the 2D layout. It is assigned before init because init reads it to
     * choose the layout.
     */
    public AttachmentCellView(Context context, ContainerCallback containerCallback, boolean use3d) {
        super(context);
        mUse3d = use3d;
        init(context, containerCallback);
    }

    /**
     * When true, updateDownloadView hides the status icon whatever the load state; it is read
     * later, not by init.
     */
    public AttachmentCellView(Context context, boolean hideDownloadView,
            ContainerCallback containerCallback) {
        super(context);
        mHideDownloadView = hideDownloadView;
        init(context, containerCallback);

    }

    /**
     * Returns null until load has been called.
     */
    public AttachmentInfo getAttachmentInfo() {
        return mAttachmentInfo;
    }

    /**
     * Set by load; setImage, updateDownloadView, canShowImage and populateContentDescription
     * dereference it, so they must not run before load.
     */
    private AttachmentInfo mAttachmentInfo;
    /**
     * Starts true and is narrowed in init by the resource flag; it selects both the inflated
     * layout and which resource kind updateIcon applies.
     */
    private boolean mUse3d = true;
    private boolean mHideDownloadView = false;
    private TextView mFilenameView;
    private TextView mDescView;

    /**
     * Colored extension label, shown instead of mUnknownView when the extension is a key of
     * sExtensionColors.
     */
    private TextView mExtView;

    /** The download progress bar. */
    private View mProgressView;
    /**
     * Shown alone when a bitmap is available; showImage then hides mNormalView.
     */
    private ImageView mImageView;
    /**
     * Never null after init, because setContainerCallback replaces null with
     * sDummyContainerCallback.
     */
    private ContainerCallback mContainerCallback;

    /** The normal view that shows the filename. */
    private RelativeLayout mNormalView;

    /** Icon shown when the extension has no known color. */
    private View mUnknownView;

    /**
     * Status icon: download, cancel or not-supported glyph chosen by updateDownloadView; hidden
     * when loaded, when mHideDownloadView is set, or when a remove listener is registered.
     */
    private View mDownloadView;

    /**
     * Visible only while an OnRemoveClickListener is registered; clicks are forwarded to that
     * listener.
     */
    private View mCancelView;
    private OnRemoveClickListener mOnRemoveClickListener;

    /**
     * Posted on the event bus; every attached cell receives each event and filters by attachment
     * ID in onAttachmentProgressChanged.
     */
    public static class AttachmentProgressEvent {
        public static final int MIN_PROGRESS = 0;
        public static final int MAX_PROGRESS = 100;
        /**
         * Compared against mAttachmentInfo.mId to find the matching cell.
         */
        final long mId;
        final int mProgress;

        /**
         * @param id the attachment ID.
         * @param progress progress value. {@link #MAX_PROGRESS} if all are downloaded.
         */
        public AttachmentProgressEvent(long id, int progress) {
            mId = id;
            mProgress = progress;
        }
    }

    /**
     * Callback to query the loading status of attachments.
     * This must be set before attaching the attachment to this object.
     */
    public interface ContainerCallback {
        /**
         * Queried in setImage to decide whether the plain panel starts with a progress bar.
         */
        boolean isLoading(long id);
        /**
         * Queried once per load; the result is stored in the AttachmentInfo and drives the
         * download icon and the content description.
         */
        boolean isLoaded(long id, String contentUri);
        /** Called when the attachment in this object finishes loading bitmap. */
        void refresh();
    }

    /** Implementation of {@link ContainerCallback} for the view that doesn't manage attachments. */
    private static final ContainerCallback sDummyContainerCallback =
            new ContainerCallback() {
        // Every query answers false, so a cell without a container always appears not loaded and
        // not loading.
        @Override
        public boolean isLoading(long id) {
            return false;
        }

        @Override
        public boolean isLoaded(long id, String contentUri) {
            return false;
        }

        @Override
        public void refresh() {
        }
    };

    /**
     * Keeps track of which attachments are being loaded and which are already loaded.
     */
    public static class AttachmentLoaderHelper {
        /**
         * A present key means loading; absent keys read as false.
         */
        private final LongSparseArray<Boolean> mLoadingSet = new LongSparseArray<Boolean>();
        /**
         * Holds both true and false results; a stored false is checked again on the next isLoaded
         * call.
         */
        private final LongSparseArray<Boolean> mLoadedMap = new LongSparseArray<Boolean>();

        public AttachmentLoaderHelper() {
        }

        /**
         * Set the attachment loading status.
         * You can check the status by calling {@link #isLoading(long)}.
         */
        public void setLoading(long id, boolean isLoading) {
            // Guarded by the set's own monitor; setLoaded and isLoading lock the same object, so
            // updates and reads of the loading set are serialized.
            synchronized (mLoadingSet) {
                if (isLoading) {
                    mLoadingSet.put(id, true);
                } else {
                    mLoadingSet.remove(id);
                }
            }
        }

        /**
         * Set the progress for the attachment. The progress that is not MAX_PROGRESS
         * will be regarded as the attachment is being loaded.
         */
        public void onProgress(long id, int progress) {
            // E.g. progress 40 marks the ID as loading, while 100 clears it; any value above 100
            // also clears it.
            setLoading(id, progress < AttachmentProgressEvent.MAX_PROGRESS);
        }

        /**
         * Set the attachment loaded status.
         */
        public void setLoaded(long id, boolean isLoaded) {
            // Only true clears the loading flag; setting loaded to false leaves a running load
            // marked as loading.
            synchronized (mLoadingSet) {
                if (isLoaded) {
                    // A loaded attachment is no longer loading.
                    mLoadingSet.remove(id);
                }
            }
            synchronized (mLoadedMap) {
                mLoadedMap.put(id, isLoaded);
            }
        }

        /**
         * Get the status of the attachment loading.
         */
        public boolean isLoading(long id) {
            synchronized (mLoadingSet) {
                return mLoadingSet.get(id, false);
            }
        }

        /**
         * Get whether the attachment is loaded, checking its content if not known yet.
         */
        public boolean isLoaded(Context context, long id, String contentUri) {
            // Once true is stored, attachmentExists is not called again for that ID. A false
            // result is stored but checked again on every call, so a finished download is noticed
            // without an explicit setLoaded. The storage check runs while holding the map's lock.
            synchronized (mLoadedMap) {
                boolean isLoaded = mLoadedMap.get(id, false);
                if (!isLoaded) {
                    isLoaded = AttachmentController.attachmentExists(context, contentUri);
                    mLoadedMap.put(id, isLoaded);
                }
                return isLoaded;
            }
        }
    }

    /**
     * Listener called when the remove (cancel) view of the cell is clicked.
     */
    public interface OnRemoveClickListener {
        /**
         * Receives the cell itself, so one listener can serve many cells.
         */
        public void onRemoveClick(AttachmentCellView view);
    }

    /**
     * Static fields are filled from resources by the first init in the process and shared by all
     * cells; sInit guards that one-time load.
     */
    private static int sIconSize;

    private static boolean s3DEnabled;
    private static String sAttachmentPrefix;
    private static String sInlineAttachmentPrefix;
    private static String sAttachmentDoubleTapDownload;
    private static String sAttachmentDoubleTapCancelDownload;
    private static String sAttachmentNotSupported;
    private static int sDefaultGlyphColor;
    private static boolean sInit = false;

    /**
     * Sentinel meaning the description view keeps its current text appearance.
     */
    private static final int NO_STYLE = -1;

    /**
     * Extension color mappings for generating colored filetypes.
     */
    private static final Map<String,Integer> sExtensionColors =
            new HashMap<String, Integer>() {{
        // DO NOT TRANSLATE
        put("tar", Color.parseColor("#ff6600"));
        // Keys are matched exactly against AttachmentInfo.mExtension, so an extension in other
        // letter case falls through to the unknown icon.
        put("zip", Color.parseColor("#ff6600"));
        put("bmp", Color.parseColor("#ff6600"));
        put("gif", Color.parseColor("#ff6600"));
        put("jpg", Color.parseColor("#ff6600"));
        put("png", Color.parseColor("#ff6600"));
        put("tiff", Color.parseColor("#ff6600"));
        put("3gp", Color.parseColor("#2572b8"));
        put("mp4", Color.parseColor("#2572b8"));
        put("wma", Color.parseColor("#2572b8"));
        put("mpeg", Color.parseColor("#2572b8"));
        put("mpg", Color.parseColor("#2572b8"));
        put("m4a", Color.parseColor("#f1443c"));
        put("mid", Color.parseColor("#f1443c"));
        put("aac", Color.parseColor("#f1443c"));
        put("xmf", Color.parseColor("#f1443c"));
        put("rtx", Color.parseColor("#f1443c"));
        put("imy", Color.parseColor("#f1443c"));
        put("mkv", Color.parseColor("#f1443c"));
        put("mp3", Color.parseColor("#f1443c"));
        put("ts", Color.parseColor("#f1443c"));
        put("flac", Color.parseColor("#f1443c"));
        put("mxmf", Color.parseColor("#f1443c"));
        put("rtttl", Color.parseColor("#f1443c"));
        put("ota", Color.parseColor("#f1443c"));
        put("ogg", Color.parseColor("#f1443c"));
        put("wav", Color.parseColor("#f1443c"));
        put("ppsx", Color.parseColor("#ef8238"));
        put("ppa", Color.parseColor("#ef8238"));
        put("potx", Color.parseColor("#ef8238"));
        put("pot", Color.parseColor("#ef8238"));
        put("pptx", Color.parseColor("#ef8238"));
        put("ppt", Color.parseColor("#ef8238"));
        put("html", Color.parseColor("#be3b25"));
        put("htm", Color.parseColor("#be3b25"));
        put("txt", Color.parseColor("#069ad7"));
        put("rtf", Color.parseColor("#069ad7"));
        put("kindle", Color.parseColor("#fba919"));
        put("pdf", Color.parseColor("#f1443c"));
        put("xlsx", Color.parseColor("#62a73d"));
        put("xltx", Color.parseColor("#62a73d"));
        put("xlt", Color.parseColor("#62a73d"));
        put("xla", Color.parseColor("#62a73d"));
        put("xls", Color.parseColor("#62a73d"));
        put("xlw", Color.parseColor("#62a73d"));
        put("doc", Color.parseColor("#4167b1"));
        put("docx", Color.parseColor("#4167b1"));
        put("dot", Color.parseColor("#4167b1"));
        put("dotx", Color.parseColor("#4167b1"));
        put("mpp", Color.parseColor("#4167b1"));
        put("vsd", Color.parseColor("#4167b1"));
        put("wps", Color.parseColor("#4167b1"));
    }};

    /**
     * Order matters: the layout must be inflated before the findViewById calls, and the views must
     * exist before the focus listener can fire. The method ends by installing the callback, so a
     * null one becomes the fallback.
     */
    private void init(Context context, ContainerCallback containerCallback) {
        // Later cells reuse these values even when built from a different context.
        if (!sInit) {
            Resources res = context.getResources();
            s3DEnabled = res.getBoolean(R.bool.enable_3d);
            sIconSize = (int)res.getDimension(R.dimen.attachment_icon_size);
            sDefaultGlyphColor = res.getColor(R.color.default_glyph_color);
            sAttachmentPrefix = res.getString(R.string.tte_attachment);
            sInlineAttachmentPrefix = res.getString(R.string.tte_attachment_inline);
            sAttachmentDoubleTapDownload = res.getString(R.string.tte_attachment_double_tap_download);
            sAttachmentDoubleTapCancelDownload = res.getString(R.string.tte_attachment_double_tap_cancel_download);
            sAttachmentNotSupported = res.getString(R.string.tte_attachment_not_supported);
            sInit = true;
        }
        // E.g. mUse3d true with enable_3d false yields false, giving the 2D layout and drawable
        // icons.
        mUse3d = mUse3d && s3DEnabled;

        if(mUse3d) {
            LayoutInflater.from(
                    new ContextThemeWrapper(context, R.style.BaseTheme_Light)).inflate(
                    R.layout.attachment_file_cell, this, true);
        } else {
            LayoutInflater.from(
                    new ContextThemeWrapper(context, R.style.BaseTheme_Light)).inflate(
                    R.layout.attachment_file_cell_2d, this, true);
        }

        setFocusable(true);
        // Both panels swap backgrounds, so the focus highlight shows on whichever of them is
        // visible.
        setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mNormalView.setBackgroundResource(R.drawable.attachment_image_focused);
                    mImageView.setBackgroundResource(R.drawable.attachment_image_focused);
                } else {
                    mNormalView.setBackgroundResource(R.drawable.attachment_image_border);
                    mImageView.setBackgroundResource(R.color.transparent);
                }
            }
        });

        mFilenameView = (TextView) findViewById(R.id.filename);
        mExtView = (TextView) findViewById(R.id.ext);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mNormalView = (RelativeLayout) findViewById(R.id.normal_view);
        mProgressView = findViewById(R.id.progress_bar);
        mDescView = (TextView) findViewById(R.id.cell_desc);
        mUnknownView = findViewById(R.id.attachment_file_view_unknown);
        mDownloadView = findViewById(R.id.attachment_file_view_download);
        mCancelView = findViewById(R.id.attachment_file_view_cancel);
        // The listener field is read at click time, so a listener set later by
        // setOnRemoveClickListener takes effect without registering again.
        mCancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRemoveClickListener != null) mOnRemoveClickListener.onRemoveClick(AttachmentCellView.this);
            }
        });

        setContainerCallback(containerCallback);
    }

    /**
     * Requires the panel's layout params to be LinearLayout params; width and height both take the
     * value, so the panel stays square.
     */
    public void setWidth(int width) {
        View v = findViewById(R.id.panel);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.width = width;
        params.height = width;
        v.setLayoutParams(params);
        requestLayout();
    }

    /**
     * May be called again after construction; load and setImage read whichever callback is current
     * at that time.
     */
    public void setContainerCallback(ContainerCallback containerCallback) {
        mContainerCallback = (containerCallback == null)
                ? sDummyContainerCallback : containerCallback;
    }

    /**
     * In 3D mode glyphIcon, a string resource, is applied; otherwise attachmentImage, a drawable,
     * is. setColor applies the default glyph color, and callers pass false for the cancel icon.
     */
    private void updateIcon(IconViewInterface iconView, int glyphIcon, int attachmentImage,
            boolean setColor) {
        if (mUse3d) {
            iconView.setIconResources(glyphIcon);
        } else {
            iconView.setIconResources(attachmentImage);
        }

        if (setColor) {
            iconView.updateIconColor(sDefaultGlyphColor);
        }
    }

    /**
     * Does nothing while mNormalView is hidden by the image panel or by makeItDummy, so an image
     * cell shows no progress. E.g. show true with progress 30 shows the bar at 30 and a cancel
     * icon; progress 100 hides the bar and lets updateDownloadView pick the icon.
     */
    public void showProgress(boolean show, int progress) {
        if (mNormalView.getVisibility() == View.VISIBLE) {
            // 100 equals AttachmentProgressEvent.MAX_PROGRESS.
            if (show && progress < 100) {
                mProgressView.setVisibility(View.VISIBLE);
                ((ProgressBar) mProgressView).setProgress(progress);
                updateIcon((IconViewInterface) mDownloadView, R.string.ic_collections_close_amazon,
                        R.drawable.ic_attachment_clear, false);
            } else {
                // The bar is hidden first because updateDownloadView calls isInProgress, which
                // reads this bar's visibility.
                mProgressView.setVisibility(View.GONE);
                updateDownloadView();
            }

            // Rebuilt after the icon changes, so the spoken hint matches the current state.
            populateContentDescription();
        }
    }

    public void setDescription(String desc) {
        setDescription(desc, NO_STYLE);
    }

    /**
     * Every call rebuilds the content description, which includes this text.
     */
    public void setDescription(String desc, int style) {
        if (style != NO_STYLE) {
            mDescView.setTextAppearance(getContext(), style);
        }
        mDescView.setText(desc);
        populateContentDescription();
    }

    /**
     * A null bitmap means no preview: the normal panel is filled from mAttachmentInfo, which load
     * must already have set.
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
            showImage(true);
        } else {
            showImage(false);

            String ext = mAttachmentInfo.mExtension;

            // E.g. "pdf" shows the label in its mapped color; "xyz", null or an empty extension
            // hides the label and shows the unknown icon.
            if (!TextUtils.isEmpty(ext) && sExtensionColors.containsKey(ext)) {
                mExtView.setVisibility(View.VISIBLE);
                mExtView.setText(ext);
                mExtView.setTextColor(sExtensionColors.get(ext));
                mUnknownView.setVisibility(View.GONE);
            } else {
                mExtView.setVisibility(View.GONE);
                mUnknownView.setVisibility(View.VISIBLE);
            }

            mFilenameView.setText(mAttachmentInfo.mName);
            // Made visible first; updateDownloadView at the end hides it again for loaded
            // attachments or when mHideDownloadView is set.
            mDownloadView.setVisibility(View.VISIBLE);
            // Progress 0 is passed because the real value is not known here; a loading attachment
            // shows an empty bar until the next progress event.
            showProgress(mContainerCallback.isLoading(mAttachmentInfo.mId), 0);
            updateDownloadView();
        }
    }

    /**
     * Checks run in order: loaded or hidden wins, then not eligible, then in progress, then the
     * plain download icon.
     */
    private void updateDownloadView() {
        if (mAttachmentInfo.isLoaded() || mHideDownloadView) {
            mDownloadView.setVisibility(View.GONE);
        } else {
            if(!mAttachmentInfo.isEligibleForDownload()) {
                updateIcon((IconViewInterface) mDownloadView, R.string.ic_not_downloadable_amazon,
                        R.drawable.attachment_unsupported, true);
            } else if (isInProgress()) {
                updateIcon((IconViewInterface) mDownloadView, R.string.ic_collections_close_amazon,
                        R.drawable.ic_attachment_clear, false);
            } else {
                updateIcon((IconViewInterface) mDownloadView, R.string.ic_download_amazon,
                        R.drawable.mail_icon_attachmentnotdownloaded, true);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal pass, both icons are measured again at exactly sIconSize square,
        // replacing the sizes the layout pass gave them.
        int exactSizeS = MeasureSpec.makeMeasureSpec(sIconSize, MeasureSpec.EXACTLY);
        mUnknownView.measure(exactSizeS, exactSizeS);
        mDownloadView.measure(exactSizeS, exactSizeS);
    }

    /**
     * Exactly one of the two panels is visible after this call.
     */
    private void showImage(boolean image) {
        if (image) {
            mImageView.setVisibility(View.VISIBLE);
            mNormalView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.GONE);
            mNormalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables all internal views.
     */
    public void makeItDummy() {
        // Not focusable, so focus navigation skips the cell; hiding both panels leaves it empty.
        setFocusable(false);
        mImageView.setVisibility(View.GONE);
        mNormalView.setVisibility(View.GONE);
    }

    /**
     * Returns true if the attachment is an image and has a content URI.
     */
    public boolean canShowImage() {
        // Both conditions are needed: load only fetches or decodes a preview when this returns
        // true.
        return AttachmentUtilities.isImage(mAttachmentInfo.mContentType)
               && !TextUtils.isEmpty(mAttachmentInfo.mContentUri);
    }

    /**
     * Null-checked because it may run before load.
     */
    public void checkDenySideLoadFlag() {
        if(null != mAttachmentInfo){
            mAttachmentInfo.checkDenySideLoadFlag(getContext());
        }
    }

    /**
     * Loads the data and shows an image.
     */
    public void load(Cursor cursor) {
        // Builds the info from the cursor's current row with the view's context.
        load(new AttachmentInfo(getContext(), cursor));
    }

    /**
     * Loads the data and shows an image.
     */
    public void load(AttachmentInfo info) {
        // Load state comes from the callback, so the callback must be set before load.
        mAttachmentInfo = info;
        mAttachmentInfo
                .setLoaded(mContainerCallback.isLoaded(mAttachmentInfo.mId, mAttachmentInfo.mContentUri));

        // A cached bitmap is shown at once; otherwise setImage(null) shows the normal panel now,
        // and an async result replaces it later.
        Bitmap bitmap = null;
        if (canShowImage()) {
            bitmap = AttachmentImageCache.get(mAttachmentInfo.mId);
            if (bitmap == null) {
                // A positive ID goes to the cache, which calls onLoaded when done. Otherwise a URI
                // is decoded directly: ID 0 with a content URI takes the second branch, and ID 0
                // without one keeps the normal panel.
                if (mAttachmentInfo.mId > 0) {
                    AttachmentImageCache.loadAsync(getContext(), mAttachmentInfo.mAccountKey,
                            mAttachmentInfo.mId, mAttachmentInfo.mContentUri, this);
                } else if (mAttachmentInfo.mContentUri != null) {
                    // Attachment without an ID yet: decode a thumbnail from its content URI.
                    new EmailAsyncTask<Void, Void, Bitmap>(null) {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            // Runs off the main thread; the cache's thumbnail size is used for
                            // both width and height of the requested URI.
                            final Context context = getContext();
                            final int thumbnailSize = AttachmentImageCache.getThumbnailSize(context);
                            final Uri uri = AttachmentUtilities.getAttachmentThumbnailUriForCacheImage(
                                    mAttachmentInfo.mContentUri, thumbnailSize, thumbnailSize);
                            InputStream in = null;
                            try {
                                in = context.getContentResolver().openInputStream(uri);
                                // decodeStream returns null on data it cannot decode, and
                                // onSuccess ignores a null result.
                                return BitmapFactory.decodeStream(in);

                            } catch (FileNotFoundException e) {
                                Logging.warn("Email", uri, ":file not found!", " exception: ", e.toString());
                                return null;
                            } finally {
                                // Closes the stream on both the success and the failure path.
                                IOUtils.closeQuietly(in);
                            }
                        }

                        @Override
                        protected void onSuccess(Bitmap result) {
                            // A null result leaves the normal panel shown by the earlier
                            // setImage(null).
                            if (result != null) {
                                super.onSuccess(result);
                                setImage(result);
                                mContainerCallback.refresh();
                            }
                        }
                    }.executeParallel();
                }
            }
        }
        // Runs before any async result arrives, so the cell shows either the image or the normal
        // panel while waiting.
        setImage(bitmap);
        populateContentDescription();
    }

    /**
     * Called by AttachmentImageCache when its async load finishes; refresh tells the container
     * this cell's bitmap is done.
     */
    @Override
    public void onLoaded(final Bitmap bitmap, long attachmentId) {
        setImage(bitmap);
        mContainerCallback.refresh();
    }

    /**
     * The bar's visibility is the only record of progress state in this view.
     */
    public boolean isInProgress () {
        return mProgressView.getVisibility() == VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed only while attached, so detached cells stop receiving progress events.
        Email.subscribeEvent(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Email.unsubscribeEvent(this);
        super.onDetachedFromWindow();
    }

    /**
     * Event bus function for changes in download progress.
     */
    @Subscribe
    public void onAttachmentProgressChanged(AttachmentProgressEvent e) {
        // Every attached cell gets each event and only the matching ID reacts; the null check
        // covers events that arrive before load.
        if (mAttachmentInfo != null && e.mId == mAttachmentInfo.mId) {
            showProgress(true, e.mProgress);
        }
    }

    /**
     * A listener makes the cell removable: cancel is shown and the download icon hidden. Passing
     * null hides cancel but does not restore the download icon.
     */
    public void setOnRemoveClickListener(OnRemoveClickListener listener) {
        mOnRemoveClickListener = listener;
        int visibility = (mOnRemoveClickListener != null ? View.VISIBLE : View.GONE);
        mCancelView.setVisibility(visibility);
        if (visibility == VISIBLE) {
            mDownloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets content description for itself.
     */
    private void populateContentDescription() {
        // Builds, in order: an optional inline prefix, the attachment prefix, the name or
        // extension, the description text or size, then at most one hint. E.g. a not-loaded
        // eligible "a.pdf" with description "12KB" gets the prefix, "a.pdf", "12KB", then the
        // download hint.
        StringBuilder attachmentDesc = new StringBuilder();
        if (mAttachmentInfo.isInlineImage()) {
            attachmentDesc.append(sInlineAttachmentPrefix);
            attachmentDesc.append(" ");
        }
        attachmentDesc.append(sAttachmentPrefix);
        attachmentDesc.append(", ");
        if (!TextUtils.isEmpty(mAttachmentInfo.mName)) {
            attachmentDesc.append(mAttachmentInfo.mName);
            attachmentDesc.append(", ");
        } else {
            attachmentDesc.append(mAttachmentInfo.mExtension);
            attachmentDesc.append(", ");
        }
        // mDescView comes from findViewById and is null only if the layout lacks it; then the
        // formatted size is used instead.
        if (mDescView != null) {
            attachmentDesc.append(mDescView.getText());
            attachmentDesc.append(", ");
        } else {
            attachmentDesc.append(
                    UiUtilities.formatSize(this.getContext(), mAttachmentInfo.mSize));
            attachmentDesc.append(", ");
        }
        // Only one hint is added, in this order: download if eligible, not loaded and not in
        // progress, then cancel
        // if in progress, then not supported. An eligible, loaded attachment that is not in
        // progress gets no hint.
        if(mAttachmentInfo.isEligibleForDownload() && !mAttachmentInfo.isLoaded() && !isInProgress()) {
            // Each hint branch uses the same separator before its text.
            attachmentDesc.append(", \n\n\n\n");
            attachmentDesc.append(sAttachmentDoubleTapDownload);
        } else if (isInProgress()) {
            attachmentDesc.append(", \n\n\n\n");
            attachmentDesc.append(sAttachmentDoubleTapCancelDownload);
        } else if(!mAttachmentInfo.isEligibleForDownload()) {
            attachmentDesc.append(", \n\n\n\n");
            attachmentDesc.append(sAttachmentNotSupported);
        }

        setContentDescription(attachmentDesc.toString());
    }
}
