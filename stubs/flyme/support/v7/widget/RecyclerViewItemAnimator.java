// Stand-in for the item animator of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): AndroidX's default animations of rows that are added, removed, moved and changed.
package flyme.support.v7.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewItemAnimator extends DefaultItemAnimator {

    public RecyclerViewItemAnimator(RecyclerView recyclerView) {
    }
}
