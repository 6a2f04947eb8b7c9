package com.android.email.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.text.BidiFormatter;

import com.android.email.R;
import com.android.email.bitmap.BitmapCache;
import com.android.email.bitmap.ContactResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialCardViewTest {

    /** The list's card is hidden and shown again: its listener hears both and the list refreshes both times. */
    @Test
    public void hiddenCardShownAgainStillNotifiesListenerAndList() {
        Context context = RuntimeEnvironment.getApplication();
        SpecialCardView card = (SpecialCardView) LayoutInflater.from(context)
                .inflate(R.layout.notification_permission_card_layout, new FrameLayout(context), false);
        List<Integer> heard = new ArrayList<>();
        card.setOnVisibilityChanged(visibility -> {
            heard.add(visibility);
            return Unit.INSTANCE;
        });
        int[] refreshes = {0};
        card.setAdapter(new AdapterCallback() {
            @Override public BidiFormatter getBidiFormatter() { return null; }
            @Override public ContactResolver getContactResolver() { return null; }
            @Override public Cursor getCursor() { return null; }
            @Override public String getFolderName() { return null; }
            @Override public BitmapCache getBitmapCache() { return null; }
            @Override public void invalidateCursor() { }
            @Override public boolean isItemChecked(int position) { return false; }
            @Override public void notifyDataSetChanged() { refreshes[0]++; }
            @Override public SwipeableRecyclerView getListView() { return null; }
            @Override public boolean isCursorValid() { return false; }
            @Override public int getItemCount() { return 0; }
        });

        card.setVisibility(View.GONE);
        card.setVisibility(View.VISIBLE);

        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), heard);
        assertEquals(2, refreshes[0]);
    }
}
