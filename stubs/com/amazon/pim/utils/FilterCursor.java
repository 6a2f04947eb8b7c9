// Stand-in for the Amazon PIM utilities' filtering cursor (served by no registry): only its row filter, which a list's
// filters implement (a row is kept where the filter accepts it); the cursor itself is the built IdFilterCursor's job.
package com.amazon.pim.utils;

import android.database.Cursor;

public class FilterCursor {
    private FilterCursor() {
    }

    /** Whether the cursor's current row stays in the filtered cursor. */
    public interface RowFilter {
        boolean isAccepted(Cursor cursor);
    }
}
