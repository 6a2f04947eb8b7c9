/*
 * Keeps one page's signatures in a list created on the first add, and marks the document modified
 * on each add and each successful remove. Signs are first flagged for removal, which makes
 * hit-testing and writing skip them, and are later pruned by removeDeprecatedSigns.
 * writeSignsToCore hands each live sign to the page, then unloads the page if the list held any
 * entry.
 */
package cn.norvavio.moffice.pdf.core.sign;

import cn.norvavio.base.assertion.Assert;
import cn.norvavio.moffice.pdf.core.std.PDFDocument;
import cn.norvavio.moffice.pdf.core.std.PDFPage;

import java.util.ArrayList;
import java.util.Iterator;

public class PDFSignManager {
	private PDFDocument mDocument;
	//维护每页的电子签名
	private ArrayList<PDFSign> mSignatures;
	private int mPageNum;

	public PDFSignManager(PDFDocument doc, int page) {
		mDocument = doc;
		mPageNum = page;
	}

	/**
	 * Returns the first non-flagged sign, in insertion order, whose rect contains the point. This
	 * method is synchronized.
	 */
	public synchronized PDFSign getSignAtPoint(float x, float y) {
		if (mSignatures == null) {
			return null;
		}

		int sz = mSignatures.size();

		for (int i = 0; i < sz; i++) {
			PDFSign sign = mSignatures.get(i);
			if (sign == null || sign.isToBeRemoved()) {
				continue;
			}
			if (sign.getRect().contains(x, y)) {
				return sign;
			}
		}

		return null;
	}

	public synchronized void addSign(PDFSign sign) {
		if (mSignatures == null) {
			mSignatures = new ArrayList<PDFSign>();
		}
		mSignatures.add(sign);
		mDocument.setModified(true);
	}

	public synchronized boolean removeSign(PDFSign sign) {
		// The document is marked modified only when the sign was actually in the list.
		if (mSignatures != null && mSignatures.remove(sign)) {
			mDocument.setModified(true);
			return true;
		}
		return false;
	}

	public synchronized void removeDeprecatedSigns() {
		if (mSignatures == null) {
			return;
		}
		PDFSign sign;
		// Removing through the iterator keeps the walk valid while entries are deleted.
		Iterator<PDFSign> it = mSignatures.iterator();
		while (it.hasNext()) {
			sign = it.next();
			if (sign != null && sign.isToBeRemoved()) {
				it.remove();
			}
		}
	}

	public int size() {
		return mSignatures == null ? 0 : mSignatures.size();
	}

	public synchronized void writeSignsToCore(PDFPage page) {
		int sz = mSignatures.size();
		PDFSign sign;

		for (int i = 0; i < sz; i++) {
			sign = mSignatures.get(i);
			if (sign == null || sign.isToBeRemoved()) {
				continue;
			}

			// The assertion reports any sign the page fails to write; null and flagged entries are
			// never passed to the page.
			Assert.assertTrue("writeSignToCore() failed",
					page.writeSignToCore(sign));
		}

		// The page is unloaded even when every entry was flagged and nothing was written.
		if (sz > 0) {
			// 释放page
			page.unload();
		}
	}

	/**
	 * Returns the live list, which is null until the first add.
	 */
	public ArrayList<PDFSign> getSignatures() {
		return mSignatures;
	}
}
