/*
 * Keeps PDFPageReflow objects, keyed by page number, in an LRU map whose capacity comes from the
 * constructor. When the map drops its eldest entry, the closer closes that reflow, which frees its
 * native handle and page reference. Each access method synchronizes on the cache object, and
 * asLock exposes that object so callers can work on the entry set under the same lock.
 */
package cn.norvavio.moffice.pdf.core.reflow;

import cn.norvavio.moffice.pdf.core.util.LRULinkedHashMap;

import java.util.Map;
import java.util.Set;

public class PDFPageReflowCache {
	
	/** for page reflow */
	LRULinkedHashMap<Integer, PDFPageReflow> mReflowPages;
	
	/** capacity of max pageReflow's cache that system reserved */
	private int mCap;
	
	public PDFPageReflowCache(int pageCount) {
		mCap = pageCount;
		mReflowPages = new LRULinkedHashMap<Integer, PDFPageReflow>(mCap);
		mReflowPages.setCloser(new LRULinkedHashMap.ICloseEldest<Integer, PDFPageReflow>() {
			@Override
			public void close(Map.Entry<Integer, PDFPageReflow> eldest) {
				eldest.getValue().close();
			}
		});
	}
	
	public synchronized PDFPageReflow getPageReflow(int pageNum) {
		PDFPageReflow ret = mReflowPages.get(pageNum);
		return ret;
	}
	
	public synchronized void addPageReflow(int pageNum, PDFPageReflow pageReflow) {
		mReflowPages.put(pageNum, pageReflow);
	}
	
	public synchronized Set<Map.Entry<Integer, PDFPageReflow>> getEntrySet() {
		if (null == mReflowPages)
			return null;
		return mReflowPages.entrySet();
	}
	
	/**
	 * @return the object used as this cache's lock
	 */
	public Object asLock() {
		return this;
	}
}
