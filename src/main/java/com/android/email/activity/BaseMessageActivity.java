package com.android.email.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ActionMode;

/**
 * The activity that helps determine whether or not it is in text selection mode.
 *
 */
public class BaseMessageActivity extends Activity{

    /** Internal id for identifying title of a text selection action mode */
    private static final String TEXT_SELECTION_ACTION_MODE_TITLE_ID = "textSelectionCABTitle";
    /**
     * Stays at its initial value when the platform has no string resource with this name.
     */
    private String mTextSelectionTitle = "";

    /**
     * Set and cleared only for action modes whose title matches the text-selection title.
     */
    public boolean mTextSelectionActionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int id = Resources.getSystem()
                .getIdentifier(TEXT_SELECTION_ACTION_MODE_TITLE_ID, "string", "android");
        if (id != 0) {
            mTextSelectionTitle = Resources.getSystem().getString(id);
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // String.equals matches only a title that is a String with the same text, so a null title
        // or another CharSequence type never matches.
        if( mTextSelectionTitle.equals(mode.getTitle())) {
            mTextSelectionActionMode = true;
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if( mTextSelectionTitle.equals(mode.getTitle())) {
            mTextSelectionActionMode = false;
        }
    }
}
