package com.android.email.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pages of a pager whose list changes while it is shown. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStatePagerAdapter2Test {

    /**
     * When the first page's item leaves the list, as a search result pager finds its pages by
     * item, the others move up and the page that comes into reach gets its own fragment.
     */
    @Test
    public void pagesFollowTheirItemsWhenTheFirstIsRemoved() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        List<String> items = new ArrayList<>(Arrays.asList("A", "B", "C"));
        FragmentStatePagerAdapter2 adapter =
                new FragmentStatePagerAdapter2(activity.getSupportFragmentManager(), false) {
            @Override
            public Fragment getItem(int position) {
                Fragment page = new Fragment();
                Bundle args = new Bundle();
                args.putString("item", items.get(position));
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isSecondItemHidden() {
                return false;
            }

            @Override
            public int getClickedPosition() {
                return 0;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                int position = items.indexOf(((Fragment) object).requireArguments().getString("item"));
                return position < 0 ? POSITION_NONE : position;
            }
        };
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        items.remove("A");
        adapter.notifyDataSetChanged();

        assertEquals("B", itemOf(adapter.getFragment(0)));
        assertEquals("C", itemOf(adapter.getFragment(1)));
    }

    private static String itemOf(Fragment page) {
        return page == null ? null : page.requireArguments().getString("item");
    }
}
