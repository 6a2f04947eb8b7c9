// Stand-in for COUI's fork of Material's BottomNavigationView (vendor UI library, served by no registry): the
// navigation bar with the older item selected listener.
package com.garberex.appcompat.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.garberex.appcompat.material.navigation.NavigationBarView;

public class BottomNavigationView extends NavigationBarView {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        setOnItemSelectedListener(listener == null ? null : listener::onNavigationItemSelected);
    }
}
