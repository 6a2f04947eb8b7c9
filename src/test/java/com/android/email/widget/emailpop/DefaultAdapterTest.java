package com.android.email.widget.emailpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.email.R;
import com.garberex.appcompat.poplist.PopupListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The popup list's rows. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAdapterTest {

    /** A checked item's row shows its check box ticked. */
    @Test
    public void checkedItemRowShowsTickedCheckBox() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultAdapter adapter = new DefaultAdapter(app, Collections.singletonList(
                new PopupListItem(null, "Unread", true, true, true)));

        View row = adapter.getView(0, null, new ListView(app));

        CheckBox checkBox = row.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        assertTrue(checkBox.isChecked());
    }
}
