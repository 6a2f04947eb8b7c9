/*
 * Wraps one native PDF annotation, identified by a raw pointer, and exposes its geometry, style,
 * dates, ink traces and free-text layout through JNI calls. instanceAnnotation turns a native
 * pointer into the matching subclass, and createAnnotation adds a new annotation to a page and
 * fills in a default color, author and creation date. Each wrapper keeps only its page number and
 * type and looks the page up through PDFPageService on every call. The pointer itself lives in a
 * PDFAnnotationHandle shared through a static cache, so all wrappers for the same annotation see
 * delete() zero it and recreatePDFAnnotation() replace it. Geometry getters convert page space to
 * device space with the page matrix, and setters convert back with the device-to-page matrix; most
 * setters also notify the parent file.
 */
package cn.norvavio.moffice.pdf.core.annot;

import android.graphics.PointF;
import android.graphics.RectF;

import cn.norvavio.base.assertion.Assert;
import cn.norvavio.base.utils.KSLog;
import android.text.TextUtils;
import cn.norvavio.moffice.pdf.core.select.CharPosition;
import cn.norvavio.moffice.pdf.core.shared.pagecache.PDFPageService;
import cn.norvavio.moffice.pdf.core.std.PDFPage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class PDFAnnotation {
    /**
     * Single-bit flag values, so several combine with OR; for example PRINT | LOCKED gives 4 + 128
     * = 132.
     */
    public static final int FLAG_PDF_ANNOTATION_HIDDEN = 2;
    public static final int FLAG_PDF_ANNOTATION_INVISIBLE = 1;
    public static final int FLAG_PDF_ANNOTATION_LOCKED = 128;
    public static final int FLAG_PDF_ANNOTATION_NO_ROTATE = 16;
    public static final int FLAG_PDF_ANNOTATION_NO_VIEW = 32;
    public static final int FLAG_PDF_ANNOTATION_NO_ZOOM = 8;
    public static final int FLAG_PDF_ANNOTATION_PRINT = 4;
    public static final int FLAG_PDF_ANNOTATION_READ_ONLY = 64;
    public static final int FLAG_PDF_ANNOTATION_TOGGLE_NO_VIEW = 256;
    private static final int SUB_TIME_LEN = 16;
    private static final String TAG = "PDFAnnotation";
    private static final int TIME_FORMAT_LEN = 21;
    /**
     * Writes "D:", 14 digits from year to second, then the zone offset in the form the Z pattern
     * gives, such as +0800.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("'D:'yyyyMMddHHmmssZ", Locale.US);
    private static final DateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("'D:'yyyyMMddHHmmss", Locale.US);
    /**
     * Shared by every instance: maps the key from hashCode(long) to one PDFAnnotationHandle, so
     * separate wrappers built for the same type, pointer and page hold the same handle object and
     * see each other's delete and recreate.
     */
    private static ConcurrentHashMap<Integer, PDFAnnotationHandle> mPDFAnnotationHandleCache = new ConcurrentHashMap();
    /**
     * Snapshot of color, author and creation date taken by delete() and reapplied by
     * recreatePDFAnnotation().
     */
    private PDFAnnotationBuild mBuild = new PDFAnnotationBuild();
    /**
     * Key of this wrapper's entry in the cache; recomputed whenever the pointer or the page
     * changes so the entry can still be found.
     */
    private int mCacheKey = -1;
    private PDFAnnotationHandle mHandle = null;
    private int mPageNum;
    private PDFAnnotation.Type mType;

    /**
     * mType and mPageNum must be set before the key is computed, because hashCode(long) reads the
     * type and resolves the parent page from the page number.
     */
    protected PDFAnnotation(PDFPage parent, long annotationHandle, PDFAnnotation.Type type) {
        this.mType = type;
        this.mPageNum = parent.getPageNumber();
        this.mCacheKey = this.hashCode(annotationHandle);
        this.mHandle = this.getHandleFromCache(annotationHandle);
    }

    /**
     * Only the names in Type.getSupportType() are recognized, and any other name becomes Unknown.
     * FreeTextTypewriter is recognized but, like Unknown, falls to the default branch and gets the
     * base class.
     */
    public static PDFAnnotation instanceAnnotation(PDFPage parent, long nativeAnnot) {
        PDFAnnotation.Type type = PDFAnnotation.Type.instance(PDFAnnotation.native_getType(nativeAnnot));
        switch(type) {
            case Highlight:
            case Squiggly:
            case StrikeOut:
            case Underline:
                return new TextMarkupAnnotation(parent, nativeAnnot, type);
            case Text:
                return new TextAnnotation(parent, nativeAnnot);
            case Line:
            case Square:
            case Circle:
            case Polygon:
            case PolyLine:
            case Caret:
            case Stamp:
            case Ink:
                return new MarkupAnnotation(parent, nativeAnnot, type);
            default:
                return new PDFAnnotation(parent, nativeAnnot, type);
        }
    }

    /**
     * The page must already be available from PDFPageService. Defaults are applied before
     * notifyCreateAnnotation, so listeners get the annotation with color, author and date in
     * place; setColor and setCreationDate each fire a change notification first.
     */
    public static PDFAnnotation createAnnotation(int pageNum, PDFAnnotation.Type type) {
        PDFPage page = PDFPageService.getInstance().getPage(pageNum);
        long handle = page.addAnnotation(type);
        PDFAnnotation annot = instanceAnnotation(page, handle);
        // opaque black
        annot.setColor(-16777216);
        annot.setAuthor(page.getParentFile().getAnnotationAuthor());
        annot.setCreationDate(new Date(System.currentTimeMillis()));
        page.getParentFile().notifyCreateAnnotation(annot);
        return annot;
    }

    /**
     * Wrappers built afterwards get fresh handle objects instead of sharing earlier ones; wrappers
     * already built keep the handle they hold.
     */
    public static void clearCache() {
        mPDFAnnotationHandleCache.clear();
    }

    /**
     * Reuses the cached handle for this key if present. A cached handle holding 0, as delete()
     * leaves it, adopts the new pointer; otherwise the cached pointer must equal nativeAnnot or
     * the assertion fails, which also happens if two different pointers produce the same key.
     */
    private PDFAnnotationHandle getHandleFromCache(long nativeAnnot) {
        PDFAnnotationHandle handle = mPDFAnnotationHandleCache.get(this.mCacheKey);
        if (handle == null) {
            handle = new PDFAnnotationHandle(nativeAnnot);
            mPDFAnnotationHandleCache.put(this.mCacheKey, handle);
        } else {
            if (nativeAnnot != handle.getAnnotationHandle() && handle.getAnnotationHandle() == 0L) {
                handle.setHandle(nativeAnnot);
            }

            Assert.assertTrue(nativeAnnot == handle.getAnnotationHandle());
        }

        return handle;
    }

    /**
     * Turns false once delete() has zeroed the shared handle, for this wrapper and every other one
     * sharing it.
     */
    public boolean isValid() {
        return this.getHandle() != 0L;
    }

    public PDFAnnotation.Type getType() {
        return this.mType;
    }

    /**
     * Looked up on each call, so it follows moveToPage() without holding a page reference.
     */
    public PDFPage getParent() {
        return PDFPageService.getInstance().getPage(this.mPageNum);
    }

    public int getPageNum() {
        return this.mPageNum;
    }

    public long getHandle() {
        return this.mHandle.getAnnotationHandle();
    }

    public String getAuthor() {
        return native_getAuthor(this.getHandle());
    }

    protected void setAuthor(String author) {
        native_setAuthor(this.getHandle(), author);
    }

    /**
     * PDFAnnotationHandle does not override hashCode, so this is the identity hash of the shared
     * handle object, the same for every wrapper that got it from the cache.
     */
    public int PDFAnnotationHandleIdentifier() {
        return this.mHandle.hashCode();
    }

    /**
     * Relies on a prior delete(): adds a new native annotation of the same type on the same page,
     * points the shared handle at it, moves the cache entry to the new key and reapplies only the
     * color, author and date that delete() saved. Without that delete(), mBuild holds its defaults
     * and nothing is reapplied.
     */
    public synchronized void recreatePDFAnnotation() {
        long handle = PDFPageService.getInstance().getPage(this.getPageNum()).addAnnotation(this.getType());
        // Every wrapper holding this handle object now addresses the new annotation.
        this.mHandle.setHandle(handle);
        mPDFAnnotationHandleCache.remove(this.mCacheKey);
        this.mCacheKey = this.hashCode(handle);
        mPDFAnnotationHandleCache.put(this.mCacheKey, this.mHandle);
        this.onRestoreInstanceState();
        this.getParent().getParentFile().notifyCreateAnnotation(this);
    }

    public synchronized void delete() {
        // The snapshot has to be taken while the native annotation still exists, since it reads
        // through the getters.
        this.onSaveInstanceState();
        this.getParent().deleteAnnot(this);
        this.getParent().getParentFile().notifyDeleteAnnotation(this);
        // Zeroing last keeps the pointer usable for deleteAnnot and the listeners; afterwards
        // isValid() is false. The cache entry stays under the old key, so a wrapper later built
        // for that key reattaches the zeroed handle to its own pointer.
        this.mHandle.setHandle(0L);
    }

    private void onRestoreInstanceState() {
        // A color of 0 counts as not saved, so a saved value of 0 is not reapplied; an empty
        // author and a null date are skipped the same way.
        if (this.mBuild.color != 0) {
            this.setColor(this.mBuild.color);
        }

        if (!TextUtils.isEmpty(this.mBuild.author)) {
            this.setAuthor(this.mBuild.author);
        }

        if (this.mBuild.creationDate != null) {
            this.setCreationDate(this.mBuild.creationDate);
        }

    }

    private void onSaveInstanceState() {
        this.mBuild.clear();
        this.mBuild.setAuthor(this.getAuthor());
        this.mBuild.setColor(this.getColor());
        this.mBuild.setCreationDate(this.getCreationDate());
    }

    /**
     * Fills the caller's rect with the bounds in device coordinates: the PDF-space rect mapped
     * through the page matrix.
     */
    public void getRect(RectF rect) {
        rect.set(this.getPDFRect());
        this.getParent().getPageMatrix().mapRect(rect);
    }

    /**
     * Returns a new rect in PDF page coordinates, with no matrix applied.
     */
    public RectF getPDFRect() {
        RectF rect = new RectF();
        native_getRect(this.getHandle(), rect);
        return rect;
    }

    /**
     * rect is read in device coordinates and left unchanged; only the converted copy goes to the
     * native side.
     */
    public void setRect(RectF rect) {
        RectF pageRect = new RectF();
        this.getParent().getDeviceToPageMatrix().mapRect(pageRect, rect);
        native_setRect(this.getHandle(), pageRect);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    /**
     * Takes PDF page coordinates as they are and sends no change notification, unlike setRect.
     */
    public void setPDFRect(RectF rect) {
        native_setRect(this.getHandle(), rect);
    }

    public void setColor(int color) {
        native_setColor(this.getHandle(), color);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    public int getColor() {
        return native_getColor(this.getHandle());
    }

    public void generateAPStream() {
        native_generateAPStream(this.getParent().getHandle(), this.getHandle());
    }

    /**
     * start and end are output parameters: filled with page coordinates by the native call, then
     * each converted in place to device coordinates through one scratch array.
     */
    public void getLine(PointF start, PointF end) {
        native_getLine(this.getHandle(), start, end);
        float[] temp = new float[]{start.x, start.y};
        this.getParent().getPageMatrix().mapPoints(temp);
        start.set(temp[0], temp[1]);
        temp[0] = end.x;
        temp[1] = end.y;
        this.getParent().getPageMatrix().mapPoints(temp);
        end.set(temp[0], temp[1]);
    }

    /**
     * Converts the caller's start and end in place, so they hold page coordinates, not device
     * values, after the call.
     */
    public void setLine(PointF start, PointF end) {
        float[] temp = new float[]{start.x, start.y};
        this.getParent().getDeviceToPageMatrix().mapPoints(temp);
        start.set(temp[0], temp[1]);
        temp[0] = end.x;
        temp[1] = end.y;
        this.getParent().getDeviceToPageMatrix().mapPoints(temp);
        end.set(temp[0], temp[1]);
        native_setLine(this.getHandle(), start, end);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    /**
     * Each caller-supplied point is overwritten with its page-space value before the array is
     * passed on.
     */
    public void setVertices(PointF[] vertices) {
        float[] temp = new float[2];

        for(int index = 0; index < vertices.length; ++index) {
            temp[0] = vertices[index].x;
            temp[1] = vertices[index].y;
            this.getParent().getDeviceToPageMatrix().mapPoints(temp);
            vertices[index].set(temp[0], temp[1]);
        }

        native_setVertices(this.getHandle(), vertices);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    /**
     * The native points are converted in place to device coordinates before being returned.
     */
    public PointF[] getVertices() {
        PointF[] vertices = native_getVertices(this.getHandle());
        float[] temp = new float[2];

        for(int index = 0; index < vertices.length; ++index) {
            temp[0] = vertices[index].x;
            temp[1] = vertices[index].y;
            this.getParent().getPageMatrix().mapPoints(temp);
            vertices[index].set(temp[0], temp[1]);
        }

        return vertices;
    }

    public void setBorderWidth(float width) {
        native_setBorderWidth(this.getHandle(), width);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    public float getBorderWidth() {
        return native_getBorderWidth(this.getHandle());
    }

    private void setCreateDateTime(int year, int month, int day, int hour, int minute, int second, int offsetSign, int offsetHour, int offsetMinute) {
        native_setCreateDateTime(this.getHandle(), year, month, day, hour, minute, second, offsetSign, offsetHour, offsetMinute);
    }

    public void setCreationDate(Date date) {
        native_setCreationDate(this.getHandle(), this.formatDate(date));
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    public Date getCreationDate() {
        return this.toDate(native_getCreationDate(this.getHandle()));
    }

    protected String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    // Parses only the "D:yyyyMMddHHmmss" prefix; the zone part is ignored.
    protected Date toDate(String date) {
        StringBuilder dateString = new StringBuilder(date.trim());
        // Strings shorter than the 16-character "D:" + 14 digits prefix return null here.
        if (dateString.length() < SUB_TIME_LEN) {
            return null;
        }
        try {
            // With no zone in this pattern, the 14 digits are read as time in the default time
            // zone.
            return SIMPLE_DATE_FORMAT.parse(dateString.substring(0, SUB_TIME_LEN));
        } catch (ParseException e) {
            // Malformed digits are logged and give null, just as too-short input does, so callers
            // must allow a null date.
            KSLog.e("PDFAnnotation", "ParseException", e);
            return null;
        }
    }

    public boolean isCloudy() {
        return native_isCloudy(this.getHandle());
    }

    public void setArrowType(String startArrowType, String endArrowType) {
        native_setArrowType(this.getHandle(), startArrowType, endArrowType);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    public String[] getArrowType() {
        return native_getArrowType(this.getHandle());
    }

    public void setStampName(String category, String name) {
        native_setStampName(this.getHandle(), category, name);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    public String getStampName() {
        return native_getStampName(this.getHandle());
    }

    public int getInkTraceCount() {
        return native_getInkTraceCount(this.getHandle());
    }

    /**
     * Points come back in device coordinates, as in getVertices.
     */
    public PointF[] getInkTrace(int traceIndex) {
        PointF[] trace = native_getInkTrace(this.getHandle(), traceIndex);
        float[] temp = new float[2];

        for(int index = 0; index < trace.length; ++index) {
            temp[0] = trace[index].x;
            temp[1] = trace[index].y;
            this.getParent().getPageMatrix().mapPoints(temp);
            trace[index].set(temp[0], temp[1]);
        }

        return trace;
    }

    /**
     * Arrays.copyOf copies only the array, not the PointF objects, so the caller's points are
     * still converted in place to page coordinates. No notification is sent here; commitInkTrace()
     * sends it after the traces are appended.
     */
    public int appendInkTrace(PointF[] trace) {
        float[] temp = new float[2];
        PointF[] array = Arrays.copyOf(trace, trace.length);

        for(int index = 0; index < array.length; ++index) {
            temp[0] = array[index].x;
            temp[1] = array[index].y;
            this.getParent().getDeviceToPageMatrix().mapPoints(temp);
            array[index].set(temp[0], temp[1]);
        }

        return native_appendInkTrace(this.getHandle(), array);
    }

    public void commitInkTrace() {
        native_commitInkTrace(this.getHandle());
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    /**
     * Neither removal method notifies the parent file.
     */
    public boolean removeTrace(int traceIndex) {
        return native_removeTrace(this.getHandle(), traceIndex);
    }

    public boolean removeAllInkTrace() {
        return native_removeAllInkTrace(this.getHandle());
    }

    /**
     * The native annotation moves first, then mPageNum follows. mCacheKey is then recomputed,
     * since hashCode() changes because the parent page changes.
     */
    public void moveToPage(int targetPageNum) {
        PDFPage targetPage = PDFPageService.getInstance().getPage(targetPageNum);
        // Runs before mPageNum changes, so getParent() here still gives the source page.
        native_moveToPage(this.getParent().getHandle(), this.getHandle(), targetPage.getHandle());
        this.mPageNum = targetPageNum;
        mPDFAnnotationHandleCache.remove(this.mCacheKey);
        this.mCacheKey = this.hashCode(this.getHandle());
        mPDFAnnotationHandleCache.put(this.mCacheKey, this.mHandle);
    }

    /**
     * Hashes the type name from the native side rather than mType, so it tells apart types that
     * instance() maps to Unknown.
     */
    public int getTypeHash() {
        return native_getType(this.getHandle()).hashCode();
    }

    public String getContent() {
        return native_getContent(this.getHandle());
    }

    public void setContent(String content) {
        native_setContent(this.getHandle(), content);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    /**
     * The free-text methods below pass both the parent page's pointer and this annotation's
     * pointer, and mostly return results through the CharPosition and RectF arguments the caller
     * supplies.
     */
    public void getFreeTextFirstCharIndex(CharPosition position) {
        native_getFreeTextFirstCharIndex(this.getParent().getHandle(), this.getHandle(), position);
    }

    public void getFreeTextLastCharIndex(CharPosition position) {
        native_getFreeTextLastCharIndex(this.getParent().getHandle(), this.getHandle(), position);
    }

    public void getFreeTextOneWord(float x, float y, CharPosition start, CharPosition end) {
        native_getFreeTextOneWord(this.getParent().getHandle(), this.getHandle(), x, y, start, end);
    }

    public void getFreeTextOneLine(long pdfPageHandle, float x, float y, CharPosition start, CharPosition end) {
        native_getFreeTextOneLine(this.getParent().getHandle(), this.getHandle(), x, y, start, end);
    }

    public void getFreeTextCharIndexByPosition(float x, float y, CharPosition CharPositon, RectF rect) {
        native_getFreeTextCharIndexByPosition(this.getParent().getHandle(), this.getHandle(), x, y, CharPositon, rect);
    }

    public void getFreeTextCharIndexByPositionEx(float x, float y, CharPosition CharPositon) {
        native_getFreeTextCharIndexByPositionEx(this.getParent().getHandle(), this.getHandle(), x, y, CharPositon);
    }

    public boolean getFreeTextPositionByCharIndex(int index, RectF paramRect) {
        return native_getFreeTextPositionByCharIndex(this.getParent().getHandle(), this.getHandle(), index, paramRect);
    }

    public int getFreeTextCharIndexByContentIndex(int index) {
        return native_getFreeTextCharIndexByContentIndex(this.getParent().getHandle(), this.getHandle(), index);
    }

    public void getFreeTextLastCharIndexAndPosition(CharPosition CharPositon, RectF rect) {
        native_getFreeTextLastCharIndexAndPosition(this.getParent().getHandle(), this.getHandle(), CharPositon, rect);
    }

    public void getNextLineFirstPosition(int charIndex, RectF rect) {
        native_getNextLineFirstPosition(this.getParent().getHandle(), this.getHandle(), charIndex, rect);
    }

    public void getUpLineCharIndex(int charIndex, CharPosition CharPositon) {
        native_getUpLineCharIndex(this.getParent().getHandle(), this.getHandle(), charIndex, CharPositon);
    }

    public void getDownLineCharIndex(int charIndex, CharPosition CharPositon) {
        native_getDownLineCharIndex(this.getParent().getHandle(), this.getHandle(), charIndex, CharPositon);
    }

    public void getLineFirstCharIndex(int charIndex, CharPosition CharPositon) {
        native_getLineFirstCharIndex(this.getParent().getHandle(), this.getHandle(), charIndex, CharPositon);
    }

    public RectF[] getFreeTextRange(int startIndex, int endIndex) {
        return native_getFreeTextRange(this.getParent().getHandle(), this.getHandle(), startIndex, endIndex);
    }

    public String getFreeTextFontName() {
        return native_getFreeTextFontName(this.getParent().getHandle(), this.getHandle());
    }

    /**
     * Returns false only for null input and true otherwise. A font size of 0 after the native call
     * is taken as not filled in, and size and color then come from getSelectFontSize() and
     * getFreeTextColor().
     */
    public boolean getTextSateInfo(TextStateInfomation infomation) {
        if (infomation == null) {
            return false;
        } else {
            native_getTextSateInfo(this.getParent().getHandle(), this.getHandle(), infomation);
            if (infomation.fontSize == 0.0F) {
                infomation.fontSize = this.getSelectFontSize();
                infomation.color = this.getFreeTextColor();
            }

            return true;
        }
    }

    public float getSelectFontSize() {
        return native_getSelectFontSize(this.getParent().getHandle(), this.getHandle());
    }

    public void setSelectFontSize(float fontSize) {
        native_setSelectFontSize(this.getParent().getHandle(), this.getHandle(), fontSize);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    public String getSelectFontName() {
        return native_getSelectFontName(this.getParent().getHandle(), this.getHandle());
    }

    public float getSelectFontHeight() {
        return native_getSelectFontHeight(this.getParent().getHandle(), this.getHandle());
    }

    public float getDistanceFromTopDefault() {
        return native_getDistanceFromTopDefault(this.getParent().getHandle(), this.getHandle());
    }

    public void setFreeTextColor(int color) {
        native_setFreeTextColor(this.getParent().getHandle(), this.getHandle(), color);
        this.getParent().getParentFile().notifyAnnotationChanged(this);
    }

    public int getFreeTextColor() {
        return native_getFreeTextColor(this.getParent().getHandle(), this.getHandle());
    }

    /**
     * Unlike most setters here, this sends no change notification.
     */
    public void setTextFlag(int textFlag) {
        native_setFlags(this.getParent().getHandle(), this.getHandle(), textFlag);
    }

    public int getTextFlag() {
        return native_getFlags(this.getParent().getHandle(), this.getHandle());
    }

    /**
     * Equal when both are the same class and share pointer, type and parent page, the same three
     * values hashCode(long) mixes, so equals and hashCode agree.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            PDFAnnotation other = (PDFAnnotation)obj;
            if (this.getHandle() == other.getHandle() && this.mType == other.mType) {
                return this.getParent().equals(other.getParent());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.hashCode(this.getHandle());
    }

    /**
     * Mixes type, pointer and page with factor 31, folding the pointer's halves with XOR:
     * 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, whose low 32 bits are 3. After delete()
     * getHandle() is 0, so hashCode() then differs from the key the wrapper was cached under.
     */
    public int hashCode(long handle) {
        int result = this.mType.hashCode();
        result = 31 * result + (int)(handle ^ handle >>> 32);
        result = 31 * result + this.getParent().hashCode();
        return result;
    }

    public String toString() {
        return this.getClass().getName() + "@hashCode:" + Integer.toHexString(this.hashCode()) + "\n identityHashCode: " + System.identityHashCode(this);
    }

    /**
     * Native entry points take the raw annotation pointer; those with a pageHandle parameter also
     * take the parent page's pointer.
     */
    private native String native_getAuthor(long annotHandle);

    private native void native_getRect(long annotHandle, RectF rect);

    private static native String native_getType(long annotHandle);

    private native void native_setAuthor(long annotHandle, String author);

    protected native int native_appendInkTrace(long annotHandle, PointF[] trace);

    protected native void native_commitInkTrace(long annotHandle);

    protected native void native_generateAPStream(long pageHandle, long annotHandle);

    protected native String[] native_getArrowType(long annotHandle);

    protected native float native_getBorderWidth(long annotHandle);

    protected native int native_getCharCount(long pageHandle, long annotHandle);

    protected native int native_getColor(long annotHandle);

    protected native int native_getConstantOpacity(long annotHandle);

    protected native String native_getContent(long annotHandle);

    protected native String native_getCreationDate(long annotHandle);

    protected native float native_getDistanceFromTopDefault(long pageHandle, long annotHandle);

    protected native void native_getDownLineCharIndex(long pageHandle, long annotHandle, int charIndex, CharPosition position);

    protected native int native_getFlags(long pageHandle, long annotHandle);

    protected native int native_getFreeTextCharIndexByContentIndex(long pageHandle, long annotHandle, int index);

    protected native void native_getFreeTextCharIndexByPosition(long pageHandle, long annotHandle, float x, float y, CharPosition position, RectF rect);

    protected native void native_getFreeTextCharIndexByPositionEx(long pageHandle, long annotHandle, float x, float y, CharPosition position);

    protected native int native_getFreeTextColor(long pageHandle, long annotHandle);

    protected native void native_getFreeTextFirstCharIndex(long pageHandle, long annotHandle, CharPosition position);

    protected native String native_getFreeTextFontName(long pageHandle, long annotHandle);

    protected native void native_getFreeTextLastCharIndex(long pageHandle, long annotHandle, CharPosition position);

    protected native void native_getFreeTextLastCharIndexAndPosition(long pageHandle, long annotHandle, CharPosition position, RectF rect);

    protected native void native_getFreeTextOneLine(long pageHandle, long annotHandle, float x, float y, CharPosition start, CharPosition end);

    protected native void native_getFreeTextOneWord(long pageHandle, long annotHandle, float x, float y, CharPosition start, CharPosition end);

    protected native boolean native_getFreeTextPositionByCharIndex(long pageHandle, long annotHandle, int index, RectF rect);

    protected native RectF[] native_getFreeTextRange(long pageHandle, long annotHandle, int startIndex, int endIndex);

    protected native PointF[] native_getInkTrace(long annotHandle, int traceIndex);

    protected native int native_getInkTraceCount(long annotHandle);

    protected native void native_getLine(long annotHandle, PointF start, PointF end);

    protected native void native_getLineFirstCharIndex(long pageHandle, long annotHandle, int charIndex, CharPosition position);

    protected native RectF[] native_getLineRects(long pageHandle, long annotHandle);

    protected native void native_getNextLineFirstPosition(long pageHandle, long annotHandle, int charIndex, RectF rect);

    protected native float native_getSelectFontHeight(long pageHandle, long annotHandle);

    protected native String native_getSelectFontName(long pageHandle, long annotHandle);

    protected native float native_getSelectFontSize(long pageHandle, long annotHandle);

    protected native String native_getStampName(long annotHandle);

    protected native boolean native_getTextSateInfo(long pageHandle, long annotHandle, TextStateInfomation infomation);

    protected native void native_getUpLineCharIndex(long pageHandle, long annotHandle, int charIndex, CharPosition position);

    protected native PointF[] native_getVertices(long annotHandle);

    protected native boolean native_isCloudy(long annotHandle);

    protected native void native_moveToPage(long pageHandle, long annotHandle, long targetPageHandle);

    protected native boolean native_removeAllInkTrace(long annotHandle);

    protected native boolean native_removeTrace(long annotHandle, int traceIndex);

    protected native void native_setArrowType(long annotHandle, String startArrowType, String endArrowType);

    protected native void native_setBorderWidth(long annotHandle, float width);

    protected native void native_setColor(long annotHandle, int color);

    protected native void native_setConstantOpacity(long annotHandle, int opacity);

    protected native void native_setContent(long annotHandle, String content);

    protected native void native_setCreateDateTime(long annotHandle, int year, int month, int day, int hour, int minute, int second, int offsetSign, int offsetHour, int offsetMinute);

    protected native void native_setCreationDate(long annotHandle, String date);

    protected native void native_setFlags(long pageHandle, long annotHandle, int flags);

    protected native void native_setFreeTextColor(long pageHandle, long annotHandle, int color);

    protected native void native_setLine(long annotHandle, PointF start, PointF end);

    protected native void native_setRect(long annotHandle, RectF rect);

    protected native void native_setSelectFontSize(long pageHandle, long annotHandle, float fontSize);

    protected native void native_setStampName(long annotHandle, String category, String name);

    protected native void native_setVertices(long annotHandle, PointF[] vertices);

    /**
     * Plain holder for the values delete() saves; the defaults set here and by clear() are exactly
     * the ones onRestoreInstanceState skips.
     */
    public static class PDFAnnotationBuild {
        private String author = "";
        private int color = 0;
        private Date creationDate = null;

        public PDFAnnotationBuild() {
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setCreationDate(Date date) {
            this.creationDate = date;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void clear() {
            this.color = 0;
            this.author = "";
            this.creationDate = null;
        }
    }

    /**
     * Has no members and, retained only in source, is absent from compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Flag {
    }

    /**
     * Declaration order plays no part in instance(), which walks getSupportType() instead.
     */
    public static enum Type {
        Text,
        Line,
        Square,
        Circle,
        Polygon,
        PolyLine,
        Highlight,
        Underline,
        Squiggly,
        StrikeOut,
        Stamp,
        Caret,
        Ink,
        FreeTextTypewriter,
        Link,
        Signature,
        FreeText,
        Unknown;

        private Type() {
        }

        /**
         * Case-sensitive linear match against the supported subset only; Link, Signature, FreeText
         * and any unmatched or null name give Unknown.
         */
        public static PDFAnnotation.Type instance(String type) {
            PDFAnnotation.Type[] types = getSupportType();
            int index = 0;

            for(int len = types.length; index < len; ++index) {
                if (types[index].name().equals(type)) {
                    return types[index];
                }
            }

            return Unknown;
        }

        /**
         * Builds a new array on every call, so a caller may change it without affecting others.
         */
        public static PDFAnnotation.Type[] getSupportType() {
            return new PDFAnnotation.Type[]{Highlight, Underline, Squiggly, StrikeOut, Text, Line, Square, Circle, FreeTextTypewriter, Polygon, PolyLine, Stamp, Caret, Ink};
        }
    }
}
