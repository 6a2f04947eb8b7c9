// Stand-in for the pinned-header adapter of Flyme's support library (flyme.support.v7, Meizu's UI library that no
// registry serves): the list's section of each row and the header view that stands for a section.
package flyme.support.v7.widget.PinnedHeader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerPinnedHeaderAdapter {
    /** The section of the row at the position (rows of one section share it). */
    long getHeaderId(int position);

    /** A new header view, or null where the list shows none. */
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position);

    int getItemCount();
}
