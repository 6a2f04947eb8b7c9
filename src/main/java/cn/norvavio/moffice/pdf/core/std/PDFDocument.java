/*
 * Wraps a native PDF handle: open and create get it through static native calls, getPage and
 * createPage wrap page handles into PDFPage objects, and closeDocument releases it. A zero handle
 * means closed; then getPage and createPage return null and getPageCount returns 0. Only a
 * document built by the public constructor has a file and a bound PDFFileAccess, and setModified
 * reports edits to that access.
 */
package cn.norvavio.moffice.pdf.core.std;

import android.graphics.RectF;
import android.util.SparseArray;

import cn.norvavio.base.assertion.Assert;
import cn.norvavio.base.exception.FileDamagedException;
import cn.norvavio.base.exception.SuffixErrorException;
import cn.norvavio.base.exception.UnsupportedSecurityException;
import cn.norvavio.moffice.pdf.core.io.PDFFileAccess;
import cn.norvavio.moffice.pdf.core.reflow.PDFReflowViewLogic;
import cn.norvavio.moffice.pdf.core.annot.PDFAnnotationObservable;
import cn.norvavio.base.utils.KSLog;

import java.io.File;

/**
 * Class represents a PDF document inside memory.
 */

public class PDFDocument extends PDFAnnotationObservable {

	/**
	 * Bounds of 612 by 792 that fillDefaultBounds copies into the caller's rectangle, used by
	 * PDFPageServiceLoad when a page cannot be loaded.
	 */
	private static final RectF DEFAULT_PAGE_RECT = new RectF(0, 0, 612, 792);

	private PDFFileAccess fileAccess;
	private File file;
	private boolean readOnly;
	private String annotationAuthor;
	private PDFReflowViewLogic reflowLogic;

	/**
	 * Set to zero by closeDocument; isOpen tests this value.
	 */
	private long nativeHandle;
	private SparseArray pageCache = new SparseArray();

	public PDFDocument(long nativePDFHandle, String docPath) {
		this.nativeHandle = nativePDFHandle;
		this.file = new File(docPath);
		fileAccess = PDFFileAccess.Factory.getInstance();
		fileAccess.bindDocument(this, null);
	}

	/**
	 * Leaves file and fileAccess null, so documents made by create have no file and setModified
	 * does nothing for them.
	 */
	protected PDFDocument(long nativePDFHandle) {
		nativeHandle = nativePDFHandle;
	}

	/**
	 * Takes a 0-based native index; a nonzero status from native_getPage yields null.
	 */
	private PDFPage loadPage(int pageIndex) {
		final long[] ret_page_handle = new long[1];
		if (native_getPage(nativeHandle, pageIndex, ret_page_handle) == 0) {
			return PDFPage.obtain(this, ret_page_handle[0], pageIndex);
		}

		return null;
	}

	private PDFPage newPage(double w, double h) {
		final long[] lp = new long[1];
		// The native call returns the new page's index, which is negative on failure.
		int pageIndex = native_newPage(nativeHandle, lp, w, h);

		if (pageIndex >= 0) {
			return PDFPage.obtain(this, lp[0], pageIndex);
		}

		return null;
	}

	private boolean isOpen() {
		return nativeHandle != 0;
	}

	public static int nativeOpen(String path, long[] ret_val) {
		return native_openPDF(path, ret_val);
	}

	private native int native_closePDF(long pHandle);

	private native int native_getPage(long pdf_handle, int pageIndex, long[] ret_val);

	private native int native_getPageCount(long Handle);

	/**
	 * @param pHandle
	 * @return Return true if pdf document is valid.
	 */
	private native boolean native_isValid(long pHandle);

	private static native int native_newPDF(long[] ret_val);

	private native int native_newPage(long pdf_handle, long[] ret_val, double w, double h);

	private static native int native_openPDF(String path, long[] ret_val);

	private native int native_reopen(long pHandle, String szPassword);

	public final static PDFDocument open(String path) throws PDFDocumentFormatterException {

		final long[] ret_val = new long[1];
		final int ret = nativeOpen(path, ret_val);

		// Maps native status codes: -6, -5 and -2 throw unchecked exceptions, -3 with a handle
		// gives a read-only document, any other nonzero code throws PDFDocumentFormatterException,
		// and 0 gives a normal document. A zero handle with 0 or -3 gives null instead.
		if (ret == -6) {
			throw new SuffixErrorException();
		} else if (ret == -5) {
			throw new UnsupportedSecurityException();
		} else if (ret == -3) {
			if (ret_val[0] != 0) {
				PDFDocument doc = new PDFDocument(ret_val[0], path);
				doc.readOnly = true;
				return doc;
			} else {
				return null;
			}
		} else if (ret == -2) {
			KSLog.w("PDFDocument", "JNI_OpenPDF, FileFormat Error: " + String.valueOf(ret));
			throw new FileDamagedException();
		} else if (ret != 0) {
			KSLog.w("PDFDocument", "JNI_openPDF, Unknow Error: " + String.valueOf(ret));
			throw new PDFDocumentFormatterException();
		}

		if (ret_val[0] != 0) {
			return new PDFDocument(ret_val[0], path);
		}
		return null;
	}

	public static PDFDocument create() throws PDFDocumentFormatterException {
		long[] ret_val = new long[1];
		int ret = native_newPDF(ret_val);
		if (ret != 0) {
			KSLog.w("PDFDocument", "JNI_newPDF, Unknow Error: " + String.valueOf(ret));
			throw new PDFDocumentFormatterException();
		}
		if (ret_val[0] != 0) {
			return new PDFDocument(ret_val[0]);
		} 
		return null;
	}

	/**
	 * Synchronized and idempotent: a second call sees the zero handle and returns without touching
	 * native code.
	 */
	public synchronized void closeDocument() {
		if (!isOpen()) {
			return;
		}

		native_closePDF(nativeHandle);

		nativeHandle = 0;
	}

	public void fillDefaultBounds(RectF bounds) {
		bounds.left = DEFAULT_PAGE_RECT.left;
		bounds.top = DEFAULT_PAGE_RECT.top;
		bounds.right = DEFAULT_PAGE_RECT.right;
		bounds.bottom = DEFAULT_PAGE_RECT.bottom;
	}

	public final File getFile() {
		return file;
	}

	public PDFFileAccess getFileAccess() {
		return fileAccess;
	}

	public long getHandle() {
		return nativeHandle;
	}

	/**
	 * @param pageIndex pageIndex >= 1 && pageIndex <=
	 *            getPageCount().
	 * @return If PDFDocument has closed,return null.
	 */
	public PDFPage getPage(int pageIndex) {
		// Page numbers are 1-based here; getPage(1) loads native index 0.
		Assert.check(pageIndex >= 1);
		Assert.check(pageIndex <= getPageCount());
		if (!isOpen()) {
			return null;
		}

		return loadPage(pageIndex - 1);
	}

	public int getPageCount() {
		if (isOpen()) {
			return native_getPageCount(nativeHandle);
		} else {
			return 0;
		}
	}

	/**
	 * False for a closed document, without calling native code.
	 */
	public final boolean isValid() {
		return isOpen() && native_isValid(nativeHandle);
	}

	public PDFPage createPage(double w, double h) {
		if (!isOpen()) {
			return null;
		}
		return newPage(w, h);
	}

	/**
	 * A failed reopen closes the document, so afterwards isOpen is false and page calls return
	 * null.
	 */
	public synchronized boolean reopen(String password) {
		int ret = native_reopen(nativeHandle, password);
		if (ret != 0) {
			closeDocument();
			return false;
		}
		return true;
	}

	/**
	 * The author that new annotations get.
	 */
	public String getAnnotationAuthor() {
		return annotationAuthor;
	}

	public void setAnnotationAuthor(String author) {
		annotationAuthor = author;
	}

	/**
	 * A change to the document (a signature, an outline) is recorded by its file access, which
	 * then knows that the file needs saving.
	 */
	public void setModified(boolean modified) {
		// Only true is acted on; passing false does nothing.
		if (modified && fileAccess != null) {
			fileAccess.markModified();
		}
	}

	/**
	 * The reflow view of the document.
	 */
	public void registReflowLogic(PDFReflowViewLogic logic) {
		reflowLogic = logic;
	}

	public interface OnModifiedListener {
	}
}
