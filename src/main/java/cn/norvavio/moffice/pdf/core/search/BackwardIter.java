/*
 * Yields 1-based page numbers downward from start to just above end, wrapping from page 1 to
 * maxNum; when start equals end it covers one full cycle of maxNum pages.
 */
package cn.norvavio.moffice.pdf.core.search;

import cn.norvavio.base.assertion.Assert;

class BackwardIter {
    private int start;
    private int end;
    private int curPage;
    private int maxNum;

    BackwardIter(int start, int end, int maxNum) {
        init(start, end, maxNum);
    }

    private void init(int start, int end, int maxNum) {
        int end1 = start + maxNum;
        Assert.assertTrue(end1 > end);
        // Example with start 3, end 3 and maxNum 10: start becomes 13, and next then returns 3, 2,
        // 1, 10, 9 and so on down to 4, which is ten pages and matches size().
        if (start <= end) {
            start = start + maxNum;
        }
        this.start = start;
        this.end = end;
        this.maxNum = maxNum;
        this.curPage = this.start;
    }

    int size() {
        return this.start - this.end;
    }

    boolean hasNext() {
        return this.curPage > this.end;
    }

    int next() {
        --this.curPage;
        return this.curPage % this.maxNum + 1;
    }
}
