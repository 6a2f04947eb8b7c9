/*
 * Shows PDF pages as bitmaps in a RecyclerView and places draggable signature views on one page.
 * setImagePathList supplies the page image paths. onBindViewHolder loads each page with Glide into
 * a PhotoView, records which PhotoView shows which position, and passes that view's layout, scale
 * and drag rectangles to the signatures when it is the signature page. addDragView attaches a new
 * signature at once if the page's PhotoView is known, or queues it until that page binds.
 * getSignPathList and getAllActuallyImageRect read the signatures back; cleanSignature,
 * clearAllSignature and onDestroy tear them down.
 */
package com.velberia.email.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.android.email.widget.photoview.PhotoView;
import com.velberia.mail.ui.SignatureDragView;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PDFViewerAdapter extends RecyclerView.Adapter<PDFViewerAdapter.ViewHolder> {

    /**
     * setImagePathList assigns the caller's list rather than copying it, so getItemCount and
     * binding read that same list.
     */
    private List<String> mImgPathLists = new ArrayList<>();

    /**
     * The single page that hosts every signature, or -1 for none. addDragView sets it, and it
     * returns to -1 when the last signature is removed or all are cleared.
     */
    private int mDragViewPosition = -1;
    /**
     * Holds the latest displayed image rectangle per page, from the PhotoView's init, scale and
     * drag callbacks. A newly attached signature loads against the signature page's entry, which
     * is null until that page reports one.
     */
    private final HashMap<Integer, RectF> mSignParentRectFMap = new HashMap<>();
    /**
     * Signatures in creation order. getSignPathList and getAllActuallyImageRect return their paths
     * and rectangles in this order, so the two lists line up by index.
     */
    private final List<SignatureDragView> mSignatureDragViewList = new ArrayList<>();
    /**
     * Filled on bind, so a position is present only after its holder was bound. Entries are
     * removed in onDestroy or when their PhotoView is bound to another position, and a later bind
     * overwrites the earlier one.
     */
    private final HashMap<Integer, PhotoView> mPhotoViewMap = new HashMap<>();
    /**
     * Pages that received a signature before being bound. The signatures are attached when that page
     * binds, if it is still the signature page. The same position can be listed more than once;
     * each bind removes one occurrence.
     */
    private final List<Integer> mCacheSignatureViewPositionList = new ArrayList<>();
    private SignatureDragView.onDeleteListener mOnDeleteListener;

    public void setOnDeleteListener(SignatureDragView.onDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    public void setImagePathList(List<String> imgPathLists) {
        mImgPathLists = imgPathLists;
        notifyDataSetChanged();
        mIsNeedRefresh = false;
    }

    /**
     * The signature page becomes drawViewPosition even if earlier signatures sat on another page,
     * and attaching moves every signature onto it. Example: if page 2 is bound, addDragView(ctx,
     * 2, p) attaches at once; if page 5 is not yet bound, 5 is queued and attached when it binds.
     */
    public void addDragView(Context context, int drawViewPosition, String lastImgPath) {
        mDragViewPosition = drawViewPosition;
        SignatureDragView dragView = new SignatureDragView(context);
        dragView.setLastImagePath(lastImgPath);
        mSignatureDragViewList.add(dragView);
        if (!mPhotoViewMap.containsKey(drawViewPosition)) {
            mCacheSignatureViewPositionList.add(drawViewPosition);
        } else {
            addSignatureView(drawViewPosition);
        }
    }

    //将签名组件添加到 父控件上
    private void addSignatureView(int position) {
        PhotoView photoView = mPhotoViewMap.get(position);
        if (photoView != null) {
            addSignatureView((ViewGroup) photoView.getParent());
        }
    }

    //如果存在缓存的 签名View 将其添加到父控件上
    private void addCacheSignatureDragView(int position) {
        // One queued entry is consumed per bind, and the signatures are attached only if the page
        // is still the signature page. If the signature page moved elsewhere since queuing, the
        // entry is dropped without attaching.
        if (mCacheSignatureViewPositionList.contains(position)) {
            if (position == mDragViewPosition) {
                addSignatureView(position);
            }
            // The Integer cast makes List.remove delete the value position rather than the element
            // at index position.
            mCacheSignatureViewPositionList.remove((Integer) position);
        }
    }

    public ArrayList<String> getSignPathList() {
        ArrayList<String> signPathList = new ArrayList<>();
        for (SignatureDragView signView : mSignatureDragViewList) {
            signPathList.add(signView.getLastImagePath());
        }
        return signPathList;
    }

    public List<RectF> getAllActuallyImageRect() {
        List<RectF> rectFList = new ArrayList<>();
        for (SignatureDragView signView : mSignatureDragViewList) {
            rectFList.add(signView.getActuallyImageRect());
        }
        return rectFList;
    }

    @Override
    public int getItemCount() {
        return mImgPathLists.size();
    }

    public int getDrawViewPosition() {
        return mDragViewPosition;
    }

    /**
     * Forgets PhotoViews, rectangles and queued pages, then detaches every signature; the page
     * list and the delete listener are kept.
     */
    public void onDestroy() {
        mPhotoViewMap.clear();
        mSignParentRectFMap.clear();
        mCacheSignatureViewPositionList.clear();
        clearAllSignature();
    }

    //移除签名
    public void cleanSignature(SignatureDragView dragView) {
        if (dragView != null) {
            if (dragView.getParent() != null) {
                ((ViewGroup) dragView.getParent()).removeView(dragView);
            }
            mSignatureDragViewList.remove(dragView);
            // Only removing the last signature resets the signature page; removing one of several
            // keeps it.
            if (mSignatureDragViewList.isEmpty()) {
                mDragViewPosition = -1;
            }
        }
        // Runs even when dragView is null or was not in the list, so the listener has to handle
        // both.
        if (mOnDeleteListener != null) {
            mOnDeleteListener.onDelete(dragView);
        }
    }

    //移除所有签名
    public void clearAllSignature() {
        mDragViewPosition = -1;
        for (SignatureDragView dragView : mSignatureDragViewList) {
            // Clearing the listener stops a detached signature from routing deletes back into
            // cleanSignature.
            dragView.setOnDeleteListener(null);
            if (dragView.getParent() != null) {
                ((ViewGroup) dragView.getParent()).removeView(dragView);
            }
        }
        mSignatureDragViewList.clear();
    }

    //设置所有签名界面准备完成
    private Boolean mIsNeedRefresh = true;

    /**
     * Hides every signature's frame. needRefresh true disables the signatures and false enables
     * them, which is what a tap on the signature page does.
     */
    public void signatureAllReady(boolean needRefresh) {
        mIsNeedRefresh = needRefresh;
        for (SignatureDragView dragView : mSignatureDragViewList) {
            dragView.hideFrame();
            dragView.setEnabled(!needRefresh);
        }
    }

    /**
     * A signature without a parent is new: it loads the signature page's image with that page's
     * last rectangle and gets a delete listener. One that already has a parent is detached first,
     * because a View may have only one parent.
     */
    private void addSignatureView(ViewGroup photoView) {
        for (SignatureDragView signatureDragView : mSignatureDragViewList) {
            if (signatureDragView != null) {
                if (signatureDragView.getParent() == null) {
                    signatureDragView.loadImage(
                            AttachmentUtils.getAbsoluteLocalFileUrl(mImgPathLists.get(mDragViewPosition)),
                            null,
                            mSignParentRectFMap.get(mDragViewPosition)
                    );
                    signatureDragView.setOnDeleteListener(new SignatureDragView.onDeleteListener() {
                        @Override
                        public void onDelete(SignatureDragView signatureDragView) {
                            cleanSignature(signatureDragView);
                        }
                    });
                } else {
                    ((ViewGroup) signatureDragView.getParent()).removeView(signatureDragView);
                }
                photoView.addView(signatureDragView);
            }
        }

    }

    @NonNull
    @Override
    public PDFViewerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_viewer_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull PDFViewerAdapter.ViewHolder holder, int position) {
        // An empty path shows the progress bar, but the Glide load below is still started.
        String path = mImgPathLists.get(position);
        if (TextUtils.isEmpty(path)) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.photoView.setViewPagerPosition(position);
        // Unmapping the recycled PhotoView's old position keeps it mapped to a single page, so
        // addDragView cannot attach signatures to a page the holder no longer shows.
        mPhotoViewMap.values().remove(holder.photoView);
        mPhotoViewMap.put(position, holder.photoView);
        // Clearing the previous target cancels its load, so an earlier bitmap cannot land on the
        // recycled view after the new one.
        if (holder.bitmapTarget != null) {
            Glide.with(holder.itemView).clear(holder.bitmapTarget);
        }
        holder.bitmapTarget = Glide.with(holder.itemView)
                .asBitmap()
                .load(AttachmentUtils.getAbsoluteLocalFileUrl(path))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        holder.photoView.setImageBitmap(resource);
                    }
                });
        // Runs after the map update so the queued signatures find this page's PhotoView.
        addCacheSignatureDragView(position);
        holder.photoView.setOnViewStateChangedListener(new PhotoView.OnViewStateChangedListener() {
            @Override
            public void onViewTap(int position, View view, float x, float y) {
                if (position == mDragViewPosition) {
                    signatureAllReady(false);
                }
            }

            @Override
            public void onScaleChange(int position, float mScaleFactor, float scale, PointF previousCenter, RectF displayRect) {
                // Rectangles are stored for every page, but only the signatures on the signature
                // page are zoomed or moved.
                mSignParentRectFMap.put(position, displayRect);
                if (position == mDragViewPosition) {
                    for (SignatureDragView signatureDragView : mSignatureDragViewList) {
                        signatureDragView.zoom(mScaleFactor, scale, previousCenter, displayRect);
                    }
                }
            }

            @Override
            public void onInitRect(int position, RectF displayRect) {
                mSignParentRectFMap.put(position, displayRect);
                if (position == mDragViewPosition) {
                    for (SignatureDragView signatureDragView : mSignatureDragViewList) {
                        signatureDragView.onContainerChanged(displayRect);
                    }
                }
            }

            @Override
            public void onDrag(int position, RectF mParentRectF) {
                mSignParentRectFMap.put(position, mParentRectF);
                if (position == mDragViewPosition) {
                    for (SignatureDragView signatureDragView : mSignatureDragViewList) {
                        signatureDragView.setContainerRect(mParentRectF);
                    }
                }
            }

        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public PhotoView photoView;
        public WpsProgressBar progressBar;
        public SimpleTarget<Bitmap> bitmapTarget;

        public ViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.pdf_photo_view);
            progressBar = itemView.findViewById(R.id.pdf_load);
        }
    }
}
