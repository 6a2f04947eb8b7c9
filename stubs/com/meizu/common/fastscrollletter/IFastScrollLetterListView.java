// Stand-in for the list side of Meizu's fast-scroll letter bar (com.meizu.common.fastscrollletter, Meizu's common
// widgets, which no registry serves): a list the bar scrolls, a row to the top for the letter touched.
package com.meizu.common.fastscrollletter;

public interface IFastScrollLetterListView {
    void setSelection(int position);
}
