/*
 * Wraps a native PDF markup annotation. Dates pass through native calls as strings, converted by
 * toDate and formatDate. Replies arrive as handles and are resolved through the owning page. The
 * end point is derived from the annotation rectangle. getReplyList rebuilds a cached list and
 * gives each reply a level one above its parent. pickReplyList returns that cache without
 * refreshing it, so it stays null until getReplyList runs, directly or through delete.
 */
package cn.norvavio.moffice.pdf.core.annot;

import android.graphics.PointF;
import android.graphics.RectF;

import cn.norvavio.moffice.pdf.core.std.PDFPage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MarkupAnnotation
        extends PDFAnnotation {

    private static final String TAG = "MarkupAnnotation";

    private List<MarkupAnnotation> mReplyList;
    /**
     * Reply depth. It stays 0 unless a parent's getReplyList sets it.
     */
    private int mLevel;

    protected MarkupAnnotation(PDFPage parent, long handle, Type type) {
        super(parent, handle, type);
    }

    //-----------------------------data------------------------------//

    public Date getModificationDate() {
        return toDate(native_getModificationDate(getHandle()));
    }

    public void setModificationDate(Date date) {
        native_setModificationDate(getHandle(), formatDate(date));
    }

    /**
     * Add a reply to this markup annotation and notify the parent file of the change.
     * @param replyHandle handle of the reply annotation
     */
    public void addReply(long replyHandle) {
        native_addReply(getParent().getHandle(), getHandle(), replyHandle);
        getParent().getParentFile().notifyAnnotationChanged(this);
    }

    public List<MarkupAnnotation> getReplyList() {
        if (mReplyList == null) {
            mReplyList = new ArrayList<MarkupAnnotation>();
        } else {
            // The same list instance is reused, so a list returned earlier changes when this runs
            // again.
            mReplyList.clear();
        }
        long[] handles = native_getReply(getParent().getHandle(), getHandle());
        if (handles != null && handles.length > 0) {
            PDFAnnotation pdfAnnot;
            MarkupAnnotation ma;
            for (long handle : handles) {
                pdfAnnot = getParent().obtainAnnotByHandle(handle);
                // Handles that resolve to a non-markup annotation are skipped, so the list can be
                // shorter than the handle array.
                if (pdfAnnot instanceof MarkupAnnotation) {
                    ma = (MarkupAnnotation) pdfAnnot;
                    // Example: a top-level note at level 0 gives its replies level 1, and their
                    // replies get level 2 when fetched through a level-1 annotation.
                    ma.mLevel = mLevel + 1;
                    mReplyList.add(ma);
                }
            }
        }
        return mReplyList;
    }

    /**
     * Returns the cache without asking the native side, so it may be null or stale.
     */
    public List<MarkupAnnotation> pickReplyList() {
        return mReplyList;
    }

    /**
     * True only for annotations reached through a parent's getReplyList.
     */
    public boolean isRely() {
        return mLevel > 0;
    }

    private native String native_getModificationDate(long handle);
    protected native void native_setModificationDate(long handle, String date);
    private native void native_addReply(long docHandle, long annotHandle, long mp);
    private native long[] native_getReply(long docHandle, long annotHandle);

    public void getEnd(PointF end) {
        end.set(getEnd());
    }

    public void getEnd(float[] end) {
        PointF ep = getEnd();
        end[0] = ep.x;
        end[1] = ep.y;
    }

    public void getDisplayEnd(float[] end) {
        getEnd(end);
        getParent().getPageMatrix().mapPoints(end);
    }

    /**
     * Maps the rectangle with the device-to-page matrix and takes its top-right corner.
     * getDisplayEnd then maps that point again with the page matrix.
     */
    protected PointF getEnd() {
        RectF rect = getPDFRect();
        getParent().getDeviceToPageMatrix().mapRect(rect);
        return new PointF(rect.right, rect.top);
    }

    public int getLevel() {
        return mLevel;
    }

    @Override
    public synchronized void delete() {
        // Only a top-level annotation deletes its replies. Each reply has a level above 0, so its
        // own delete skips this branch.
        if (!isRely()) {
            mReplyList = getReplyList();
            for (MarkupAnnotation ma : mReplyList) {
                ma.delete();
            }
            mReplyList.clear();
        }
        super.delete();
    }

    @Override
    public String toString() {
        // A zero handle skips the native-backed getters below.
        if (getHandle() == 0) {
            return super.toString();
        }
        StringBuilder b = new StringBuilder();
        b.append(super.toString());
        b.append("\ntitle [").append(getAuthor()).append(']');
        b.append("\ncontent [").append(getContent()).append(']');
        b.append("\ndate [").append(getCreationDate()).append("]\n");
        return b.toString();
    }

}
