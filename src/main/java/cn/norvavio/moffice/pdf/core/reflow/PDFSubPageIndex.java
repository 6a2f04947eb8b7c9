/*
 * Marks a range of reflowed sub-pages from a start (page, sub-page) to an end (page, sub-page),
 * with pages counted from 1 and sub-pages from 0. It also carries an ordered list of Indent
 * records giving each page's reflow indent and sub-page count. A value of -1 marks an absent start
 * or end after the resetToBeOnly methods or the keepStartOnly copy. Ordering through compareTo
 * looks only at the start position, while equal() compares both ends and ignores the indents.
 */
package cn.norvavio.moffice.pdf.core.reflow;

import cn.norvavio.base.Config;
import cn.norvavio.base.assertion.Assert;
import cn.norvavio.base.utils.KSLog;

import java.util.ArrayList;

public class PDFSubPageIndex implements Comparable<PDFSubPageIndex> {
    private static final String TAG = "PDFSubPageIndex";
    private int pageNum = 1;
    private int endPageNum = 1;
    private int subPageNum;
    private int endSubPageNum;
    /**
     * firstIndent and resetToBeOnlyStart treat the first entry as the start page's record, and
     * lastIndent and resetToBeOnlyEnd treat the last entry as the end page's record.
     */
    public ArrayList<Indent> mIndents = new ArrayList();

    public PDFSubPageIndex() {
    }

    public PDFSubPageIndex(int nPage, int nSubPage) {
        this.set(nPage, nSubPage);
    }

    /**
     * Leaves the indent list empty, so lastIndent-based navigation needs indents added first.
     */
    public PDFSubPageIndex(int startPage, int startSubPage, int endPage, int endSubPage) {
        this.pageNum = startPage;
        this.subPageNum = startSubPage;
        this.endPageNum = endPage;
        this.endSubPageNum = endSubPage;
    }

    public PDFSubPageIndex(PDFSubPageIndex other) {
        this.set(other);
    }

    /**
     * With keepStartOnly, the end becomes -1 and only the first Indent is kept, cloned so the copy
     * can change it independently.
     */
    public PDFSubPageIndex(PDFSubPageIndex other, boolean keepStartOnly) {
        if (keepStartOnly) {
            this.pageNum = other.pageNum;
            this.subPageNum = other.subPageNum;
            this.endPageNum = -1;
            this.endSubPageNum = -1;
            if (other.mIndents.size() > 0) {
                this.mIndents.add(other.mIndents.get(0).clone());
            }
        } else {
            this.set(other);
        }

    }

    /**
     * The list itself is new but holds the same Indent objects, so setSubPageCount on one index
     * also changes the other.
     */
    public void set(PDFSubPageIndex other) {
        this.pageNum = other.pageNum;
        this.subPageNum = other.subPageNum;
        this.endPageNum = other.endPageNum;
        this.endSubPageNum = other.endSubPageNum;
        this.mIndents.clear();
        this.mIndents.addAll(other.mIndents);
    }

    /**
     * Collapses the range to one sub-page and leaves the indents untouched.
     */
    public void set(int nPage, int nSubPage) {
        this.pageNum = nPage;
        this.subPageNum = nSubPage;
        this.endPageNum = nPage;
        this.endSubPageNum = nSubPage;
    }


    public void reset() {
        this.set(1, 0);
        this.mIndents.clear();
    }

    /**
     * Requires at least one indent, since get(0) throws on an empty list. The kept entry is the
     * same object, not a copy.
     */
    public void resetToBeOnlyStart() {
        this.endPageNum = -1;
        this.endSubPageNum = -1;
        Indent indent = this.mIndents.get(0);
        this.mIndents.clear();
        this.mIndents.add(indent);
    }

    /**
     * Also requires a non-empty list; only the last entry survives.
     */
    public void resetToBeOnlyEnd() {
        this.pageNum = -1;
        this.subPageNum = -1;
        Indent indent = this.mIndents.get(this.mIndents.size() - 1);
        this.mIndents.clear();
        this.mIndents.add(indent);
    }

    public void setStartSubPageNum(int subPageNum) {
        this.subPageNum = subPageNum;
    }

    public void setStartPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setEndSubPageNum(int endSubPageNum) {
        this.endSubPageNum = endSubPageNum;
    }

    public void setEndPageNum(int endPageNum) {
        this.endPageNum = endPageNum;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    public int getSubPageNum() {
        return this.subPageNum;
    }

    public int getEndPageNum() {
        return this.endPageNum;
    }

    public int getEndSubPageNum() {
        return this.endSubPageNum;
    }


    public void clearIndents() {
        this.mIndents.clear();
    }

    /**
     * An entry matches on the same page with either the same sub-page or the wildcard -1.
     */
    public boolean isIndentExist(int pageNum, int subPageNum) {
        int nCount = this.mIndents.size();
        for (int i = 0; i < nCount; ++i) {
            Indent indent = this.mIndents.get(i);
            if (indent.pageNum == pageNum) {
                if (indent.subPageNum == subPageNum || indent.subPageNum == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first matching entry is updated, using the same rule as isIndentExist. A wildcard
     * -1 entry becomes concrete here, and false means no entry matched.
     */
    public boolean setSubPageCount(int pageNum, int subPageNum, int subPageCount) {
        int nCount = this.mIndents.size();

        for (int i = 0; i < nCount; ++i) {
            Indent indent = this.mIndents.get(i);
            if (indent.pageNum == pageNum && (indent.subPageNum == subPageNum || indent.subPageNum == -1)) {
                indent.subPageNum = subPageNum;
                indent.subPageCount = subPageCount;
                return true;
            }
        }
        return false;
    }

    public void addIndent(float indent, int pageNum, int subPageNum, int subPageCount, boolean atHead) {
        Indent in = new Indent();
        in.indent = indent;
        in.pageNum = pageNum;
        in.subPageNum = subPageNum;
        in.subPageCount = subPageCount;
        if (atHead) {
            this.mIndents.add(0, in);
        } else {
            this.mIndents.add(in);
        }
    }

    public void addIndent(float indent, int pageNum, int subPageNum, int subPageCount) {
        this.addIndent(indent, pageNum, subPageNum, subPageCount, false);
    }

    public void addIndent(PDFSubPageIndex.Indent indent) {
        this.addIndent(indent.indent, indent.pageNum, indent.subPageNum, indent.subPageCount, false);
    }

    public PDFSubPageIndex.Indent getIndent(int nIndex) {
        return this.mIndents.get(nIndex);
    }

    public PDFSubPageIndex.Indent firstIndent() {
        if (Config.DEBUG) {
            Assert.assertTrue("mIndents.size() > 0 should be true", this.mIndents.size() > 0);
        }

        return this.mIndents.get(0);
    }

    public PDFSubPageIndex.Indent lastIndent() {
        if (Config.DEBUG) {
            Assert.assertTrue("mIndents.size() > 0 should be true", this.mIndents.size() > 0);
        }

        int n = this.mIndents.size();
        return this.mIndents.get(n - 1);
    }

    public int indentCount() {
        return this.mIndents.size();
    }

    /**
     * Compares the four positions only; the indents are ignored.
     */
    public boolean equal(PDFSubPageIndex other) {
        return this.pageNum == other.pageNum && this.subPageNum == other.subPageNum && this.endPageNum == other.endPageNum && this.endSubPageNum == other.endSubPageNum;
    }

    public boolean starts(PDFSubPageIndex other) {
        return this.pageNum == other.pageNum && this.subPageNum == other.subPageNum;
    }

    public boolean ends(PDFSubPageIndex other) {
        return this.endPageNum == other.endPageNum && this.endSubPageNum == other.endSubPageNum;
    }

    public boolean starts(int nPage, int nSubPage) {
        return this.pageNum == nPage && this.subPageNum == nSubPage;
    }

    public boolean ends(int nPage, int nSubPage) {
        return this.endPageNum == nPage && this.endSubPageNum == nSubPage;
    }


    /**
     * Returns the index of pageNum's entry and trims trailing entries so that exactly one remains
     * after it. The list must not be empty. Example: pages [3,4,5,6] with pageNum 4 give nIndex 1;
     * the loop removes one entry, leaving [3,4,5], and returns 1. When no entry matches, nIndex is
     * -1 and every entry but the first is removed.
     */
    public int setCurrentSearchPos(int pageNum) {
        if (pageNum == this.mIndents.get(this.mIndents.size() - 1).pageNum) {
            return this.mIndents.size() - 1;
        } else {
            int nIndex = -1;

            int i;
            for (i = 0; i < this.mIndents.size(); ++i) {
                if (this.mIndents.get(i).pageNum == pageNum) {
                    nIndex = i;
                    break;
                }
            }

            if (Config.DEBUG) {
                Assert.assertTrue("(mIndents.size() - 1) > index should be true.", this.mIndents.size() - 1 > nIndex);
            }

            for (i = this.mIndents.size() - 1; i > nIndex + 1; --i) {
                this.mIndents.remove(this.mIndents.size() - 1);
            }

            if (Config.DEBUG) {
                Assert.assertTrue("pageNum == mIndents.get(mIndents.size() - 2).pageNum should be true.", pageNum == this.mIndents.get(this.mIndents.size() - 2).pageNum);
            }

            return nIndex;
        }
    }

    /**
     * Formats as start then end, for example "[2-0, 3-1]".
     */
    public String toString() {
        return String.format("[%d-%d, %d-%d]", this.pageNum, this.subPageNum, this.endPageNum, this.endSubPageNum);
    }

    /**
     * Orders by start page, then start sub-page, so a result of 0 does not imply that equal()
     * holds.
     */
    public int compareTo(PDFSubPageIndex index) {
        int ret = this.pageNum - index.pageNum;
        return ret != 0 ? ret : this.subPageNum - index.subPageNum;
    }

    /**
     * Per-page reflow record. A subPageNum of -1 works as a wildcard in isIndentExist and
     * setSubPageCount.
     */
    public static final class Indent implements Cloneable {
        public float indent;
        public int pageNum;
        public int subPageNum;
        public int subPageCount;

        public Indent() {
        }

        public boolean equals(Object o) {
            if (!(o instanceof Indent)) {
                return false;
            } else {
                Indent indent = (Indent)o;
                return this.indent == indent.indent && this.pageNum == indent.pageNum && this.subPageNum == indent.subPageNum && this.subPageCount == indent.subPageCount;
            }
        }

        /**
         * All fields are primitives, so super.clone yields a fully independent copy.
         */
        public Indent clone() {
            try {
                return (Indent)super.clone();
            } catch (CloneNotSupportedException e) {
                KSLog.e("PDFSubPageIndex", "CloneNotSupportedException", e);
                return null;
            }
        }

        public String toString() {
            return "indent: " + this.indent + ", [ " + this.pageNum + " - " + this.subPageNum + ":" + this.subPageCount + " ]";
        }
    }
}
