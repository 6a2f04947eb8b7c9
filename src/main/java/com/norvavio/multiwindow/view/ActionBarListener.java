package com.norvavio.multiwindow.view;

import android.view.View;

/**
 * Told of the clicks on an ActionBarView: its start icon, its end icon and its title.
 */
public interface ActionBarListener {
    void startIconClick(View view);

    void endIconClick(View view);

    void titleClick(View view);
}
