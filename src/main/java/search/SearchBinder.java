package search;

import android.text.TextUtils;
import android.view.ActionMode;

import miuix.appcompat.app.Fragment;

/**
 * Puts a list page back in the search it had open: with a search key left in its view model (the
 * page is made again, its model kept), the search action mode starts again on the page.
 */
public final class SearchBinder {

    private SearchBinder() {
    }

    public static void bindSearch(String searchKey, ActionMode.Callback callback, Fragment fragment) {
        if (!TextUtils.isEmpty(searchKey)) {
            fragment.startActionMode(callback);
        }
    }
}
