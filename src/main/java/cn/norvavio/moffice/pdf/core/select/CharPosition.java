/*
 * Value object that locates one character by page number, an optional sub-page number and the
 * character's index on that page. Equality and hashing use all three fields, so two instances
 * built from the same numbers match each other and can serve as map or set keys.
 */
package cn.norvavio.moffice.pdf.core.select;

/**
 * PDF字符的位置信息
 *
 */
public class CharPosition {
    /**
     * Marks a position that has no sub-page. The two-argument constructor stores it, so plain-PDF
     * positions never compare equal to a reflow position with sub-page 0.
     */
    private static final int INVALID_SUBPAGE_NUMBER = -1;

    /**
     * 页号
     */
    private int mPagenum;

    /**
     * 子页号（版式流方式下才会用到）
     */
    private int mSubPagenum;

    /**
     * 页面内字符的索引
     */
    private int mIndex;

    public CharPosition(int pageNum, int index) {
        this(pageNum, INVALID_SUBPAGE_NUMBER, index);
    }

    public CharPosition(int pageNum, int subPageNum, int index) {
        mPagenum = pageNum;
        mSubPagenum = subPageNum;
        mIndex = index;
    }

    public int getPagenum() {
        return mPagenum;
    }

    public int getSubPagenum() {
        return mSubPagenum;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The fields are mixed in the fixed order page, sub-page, index, so swapping two values
        // normally changes the hash.
        result = prime * result + mPagenum;
        result = prime * result + mSubPagenum;
        result = prime * result + mIndex;
        return result;
    }

    @Override
    public boolean equals(Object object) {
        // The class check uses getClass, so a subclass instance never equals a CharPosition even
        // when all three fields match. This test runs before the identity shortcut, so a null
        // argument is rejected first.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        if (object == this) {
            return true;
        }

        CharPosition target = (CharPosition) object;
        if (getPagenum() == target.getPagenum()
                && getSubPagenum() == target.getSubPagenum()
                && getIndex() == target.getIndex()) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(50);
        builder.append("pagenum : ");
        builder.append(mPagenum);
        builder.append(" subpagenum : ");
        builder.append(mSubPagenum);
        builder.append(" index : ");
        builder.append(mIndex);

        return builder.toString();
    }
}
