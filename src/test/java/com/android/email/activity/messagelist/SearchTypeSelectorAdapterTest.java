package com.android.email.activity.messagelist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The selector of what a search looks in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTypeSelectorAdapterTest {

    @Test
    public void theDropDownShowsEachSearchOption() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchTypeSelectorAdapter adapter = new SearchTypeSelectorAdapter(activity,
                android.R.layout.simple_spinner_dropdown_item);
        adapter.add(new SearchOption(1, "Sender"));
        adapter.add(new SearchOption(2, "Subject"));

        TextView row = (TextView) adapter.getDropDownView(1, null, new FrameLayout(activity));

        assertEquals("Subject", row.getText().toString());
        assertEquals(2, adapter.getItemId(1));
    }
}
