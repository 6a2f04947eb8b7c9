/*
 * SimpleAdapter binder that paints the colour chip of a task filter row with the colour of its
 * account, leaving other views to the adapter's default binding.
 */
package com.android.exchange.tasks.activity;

import android.view.View;
import android.widget.SimpleAdapter;

import com.android.email.R;
import com.android.email.ResourceHelper;

public class TaskNavigateItemBinder implements SimpleAdapter.ViewBinder {

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean handled = false;
        if (view.getId() == R.id.color_chip) {

            ResourceHelper resourceHelper = ResourceHelper.getInstance();

            // textRepresentation is the "_id" value as text, so the account id is parsed back to a
            // long.
            long accountId = Long.parseLong(textRepresentation);
            int resourceColor = resourceHelper.getColorCache().getAccountColor(accountId);
            view.setBackgroundColor(resourceColor);

            handled = true;
        }
        // Returning false for other views lets SimpleAdapter bind them itself, such as the filter
        // name text.
        return handled;
    }

}
