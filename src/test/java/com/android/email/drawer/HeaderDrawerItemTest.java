package com.android.email.drawer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.ui.ControllableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** A section title row of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HeaderDrawerItemTest {

    /** The row the drawer asks a header for shows the header's title. */
    @Test
    public void headerRowShowsItsTitle() {
        Application app = RuntimeEnvironment.getApplication();
        ControllableActivity activity = (ControllableActivity) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ControllableActivity.class},
                (proxy, method, args) -> "getActivityContext".equals(method.getName()) ? app : null);
        DrawerItem header = new HeaderDrawerItem(activity, R.string.app_name);

        View row = header.getView(null, new FrameLayout(app));

        assertEquals(app.getString(R.string.app_name),
                ((TextView) row.findViewById(R.id.tv_header)).getText().toString());
    }
}
