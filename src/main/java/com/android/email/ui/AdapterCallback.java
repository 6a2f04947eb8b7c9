package com.android.email.ui;

import android.database.Cursor;

import androidx.core.text.BidiFormatter;

import com.android.email.bitmap.BitmapCache;
import com.android.email.R;
import com.android.email.bitmap.ContactResolver;
import com.android.email.utils.ResourcesUtils;

/**
 * An interface for callbacks between an Adapter and its owner.
 */
public interface AdapterCallback {
    public BidiFormatter getBidiFormatter();
    public ContactResolver getContactResolver();
    public Cursor getCursor();
    public String getFolderName();
    public BitmapCache getBitmapCache();
    public void invalidateCursor();
    public boolean isItemChecked(int position);

    /**
     * -1 means no position is reported; adapters must accept it unless this is overridden.
     */
    default public int getCursorPosition() { return -1; }
    public void notifyDataSetChanged();

    public SwipeableRecyclerView getListView();

    public boolean isCursorValid();

    /** The words of the search that the rows highlight, or null outside a search. */
    default String getSearchQuery() { return null; }

    /** The colour of the highlighted words. */
    default int getHighLightColor() { return ResourcesUtils.getColor(R.color.email_theme_color); }
    public int getItemCount();

    /** The swipe guide among the list's rows starts to show (MailPrefs holds it as shown already). */
    default void onGuideShown() {}

    /** Whether the list holds no conversations. */
    default boolean isEmpty() {
        Cursor cursor = getCursor();
        return cursor == null || cursor.getCount() == 0;
    }

    /** Whether the list's current mode shows tips among its rows. */
    default boolean isCurrentModeShowTip() { return true; }
}
