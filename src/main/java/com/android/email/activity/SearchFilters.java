package com.android.email.activity;

import android.content.res.Resources;
import android.util.Log;

import com.amazon.pim.logging.Logging;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent.Message.SearchCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of search filters. A filter's index in this list is its position everywhere,
 * including in getNames().
 */
public class SearchFilters {
    public static final int INVALID_POSITION = -1;
    private List<SearchFilter> mFilterList = new ArrayList<SearchFilter>();

    public SearchFilters(Resources res, boolean capabilitiesShowSupported) {
        // Insertion order fixes the positions: FTS 0, FROM 1, TO 2, SUBJECT 3. getPosition,
        // getCategory and getNameWithSeparator rely on this order.
        mFilterList.add(new SearchFilter(SearchCategory.FTS,
                res.getString(R.string.all_filter_name),
                res.getString(R.string.all_filter_name_with_seperator)
                ));
        mFilterList.add(new SearchFilter(SearchCategory.FROM,
                res.getString(R.string.from_filter_name),
                res.getString(R.string.from_filter_name_with_seperator)
                ));
        mFilterList.add(new SearchFilter(SearchCategory.TO,
                res.getString(R.string.to_filter_name),
                res.getString(R.string.to_filter_name_with_seperator)
                ));
        mFilterList.add(new SearchFilter(SearchCategory.SUBJECT,
                res.getString(R.string.subject_filter_name),
                res.getString(R.string.subject_filter_name_with_seperator)
                ));
    }

    /**
     * @param category the search filter targeted search category
     * @return the position of the given search category or -1 if it is null or not in the list
     */
    public int getPosition(SearchCategory category) {
        int position = INVALID_POSITION;
        if (category != null) {
            // Returns the first matching index, so for example TO gives 2.
            for (int i = 0; i < mFilterList.size(); i++) {
                SearchFilter filter = mFilterList.get(i);
                if (category == filter.getCategory()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public SearchCategory getCategory(int position) {
        SearchCategory category = null;
        // Any position outside 0..size-1, including INVALID_POSITION, returns null. The log line
        // is written only when DEBUG_LIFECYCLE is on.
        if (position >= 0 && position < mFilterList.size()) {
            SearchFilter filter = mFilterList.get(position);
            category = filter.getCategory();
        } else if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", "Invalid position in search filter list.");
        }
        return category;
    }

    public  List<String> getNames() {
        // Names are returned in list order, so index i here matches position i in the other
        // methods.
        List<String> names = new ArrayList<String>(mFilterList.size());
        for (SearchFilter filter : mFilterList) {
            names.add(filter.getName());
        }
        return names;
    }

    /**
     * @param position position of a SearchFilter.
     * @return The name of the search filter with its separator, or null if position is invalid.
     */
    public String getNameWithSeparator(int position) {
        String nameWithSeparator = null;
        // This uses the same range rule as getCategory: an invalid position gives null.
        if (position >= 0 && position < mFilterList.size()) {
            SearchFilter filter = mFilterList.get(position);
            nameWithSeparator = filter.getNameWithSeparator();
        } else if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", "Invalid position in search filter list.");
        }
        return nameWithSeparator;
    }

    /**
     * Data structure defines a name of a search filter and its category.eg. A "From" category
     * search filter with name of From:
     */
    protected static class SearchFilter {
        SearchCategory mCategory;
        String mName;
        String mNameWithSeparator;
        /**
         * A null category becomes FTS, and getPosition(FTS) then returns the earliest FTS entry.
         */
        public SearchFilter(SearchCategory cat, String name, String nameWithSeparator) {
            // default to FTS (full text search) if user input null category
            mCategory = cat != null ? cat : SearchCategory.FTS;
            mName = name;
            mNameWithSeparator = nameWithSeparator;
        }

        public SearchCategory getCategory() {
            return mCategory;
        }

        public String getName() {
            return mName;
        }

        public String getNameWithSeparator() {
            return mNameWithSeparator;
        }
    }
}
