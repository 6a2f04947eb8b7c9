/*
 * Wraps a native destination handle with its owning document and reads the target page, zoom mode
 * and zoom parameters through native calls. Page numbers are 1-based on the Java side. For modes
 * carrying coordinates, the native parameters are mapped through the target page's device-to-page
 * matrix, which is fetched from the PDFPageService singleton, so that service must be able to
 * supply the page. toString combines all three reads.
 */
package cn.norvavio.moffice.pdf.core.outline;

import android.graphics.Matrix;

import cn.norvavio.moffice.pdf.core.shared.pagecache.PDFPageService;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;

import java.util.Arrays;

public class PDFDestination {
    public static final int UNKNOWN = -1;
    
    public static final int XYZ = 0;        // XYZ: left, top, zoom
    public static final int Fit = 1;        // Fit: -
    public static final int FitH = 2;       // FitHorizontal: top
    public static final int FitV = 3;       // FitVertical: left
    public static final int FitR = 4;       // FitRect: left, top, right, bottom
    public static final int FitB = 5;       // FitBoxEdge: -
    public static final int FitBH = 6;      // FitBoxHorizontal: top
    public static final int FitBV = 7;      // FitBoxVertical: left
    
    public static final String zoomMode(int mode) {
        switch (mode) {
        case XYZ    : return "XYZ";
        case Fit    : return "Fit";
        case FitH   : return "FitH";
        case FitV   : return "FitV";
        case FitR   : return "FitR";
        case FitB   : return "FitB";
        case FitBH  : return "FitBH";
        case FitBV  : return "FitBV";
        default     : return "Unknown";
        }
    }

    protected long mNativePDFDestination;
    
    protected PDFDocument mDoc;
    
    public PDFDestination(long nativeOutline, PDFDocument doc) {
        this.mNativePDFDestination = nativeOutline;
        this.mDoc = doc;
    }
    
    // Page Number begin with 1
    public int getPageNumber() {
        // Locks the document while the native lookup runs. The native index is 0-based: index 4
        // becomes page 5, while -1 passes through unchanged rather than becoming 0.
        synchronized (mDoc) {
            int page = native_getPageIndex(mNativePDFDestination, mDoc.getHandle());
            return page != -1 ? page + 1 : -1;
        }
    }
    
    // Zoom Mode
    public int getZoomMode() {
        return native_getZoomMode(mNativePDFDestination);
    }
    
    // Zoom Mode Parameters
    public float[] getZoomParams() {
        // Each case below rewrites coordinate entries in place; Fit, FitV, FitB and FitBV fall to
        // default and return the native values untouched.
        float[] results = native_getZoomParams(mNativePDFDestination);
        
        int mode = getZoomMode();
        switch (mode) {
        case XYZ: {
            // mapPoints works on x,y pairs, so a 3-entry array maps only left and top as one point
            // and leaves the zoom at index 2 alone.
            PDFPageService.getInstance().getPage(getPageNumber()).getDeviceToPageMatrix().mapPoints(results);
            break;
        }
        case FitH:
        case FitBH: {
            Matrix matrix = PDFPageService.getInstance().getPage(getPageNumber()).getDeviceToPageMatrix();
            // Only a top value exists, so it is paired with x = 0 to form a point, and only the
            // mapped y is kept.
            float[] point = {0, results[0]};
            matrix.mapPoints(point);
            results[0] = point[1];
            break;
        }
        case FitR: {
            PDFPageService.getInstance().getPage(getPageNumber()).getDeviceToPageMatrix().mapPoints(results);
            
            // Mapping can reverse the vertical order; the swap keeps results[1] as the smaller y,
            // e.g. mapped values 700 and 100 become 100 and 700.
            if (results[3] < results[1]) {
                float t = results[1];
                results[1] = results[3];
                results[3] = t;
            }

            break;
        }
        default:
            break;
        }
        
        return results;
    }
    
    /**
     * Always false here, and getRemoteFileName always returns null, so every destination is
     * treated as pointing inside this document.
     */
    public boolean isRemote() {
        return false;
    }
    
    public String getRemoteFileName() {
        return null;
    }
    
    @SuppressWarnings("unused")
    private native int native_getPageIndex(long nativeDestination, long nativeDoc);

    @SuppressWarnings("unused")
    private native int native_getZoomMode(long nativeDestination);

    @SuppressWarnings("unused")
    private native float[] native_getZoomParams(long nativeDestination);
    

    @Override
    public String toString() {
        // Calls getZoomParams, so printing a destination also goes through the page service and
        // the matrix mapping.
        StringBuilder sb = new StringBuilder();
        sb
        .append('[')
        .append(getPageNumber())
        .append(", ")
        .append(zoomMode(getZoomMode()))
        .append(' ')
        .append(Arrays.toString(getZoomParams()))
        .append(']');
        return sb.toString();
    }
}
