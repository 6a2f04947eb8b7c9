/*
 * Yields 1-based page numbers upward from start, wrapping from maxNum back to 1 and stopping
 * before end; when start equals end it covers one full cycle of maxNum pages.
 */
package cn.norvavio.moffice.pdf.core.search;

import cn.norvavio.base.assertion.Assert;

class ForwardIter {
    private int start;
    private int end;
    private int curPage;
    private int maxNum;

    ForwardIter(int start, int end, int maxNum) {
        init(start, end, maxNum);
    }

    private void init(int start, int end, int maxNum) {
        int end1 = end + maxNum;
        Assert.assertTrue(end1 > start);
        if (end <= start) {
            end = end + maxNum;
        }
        this.start = start;
        this.end = end;
        this.maxNum = maxNum;
        this.curPage = start;
    }

    int size() {
        return this.end - this.start;
    }

    boolean hasNext() {
        return this.curPage < this.end;
    }

    int next() {
        // Example with start 3, end 3 and maxNum 10: end becomes 13, and curPage runs from 3 to
        // 12, giving 3 through 10 and then 1 and 2, which is ten pages and matches size().
        return (this.curPage++ - 1) % this.maxNum + 1;
    }
}
