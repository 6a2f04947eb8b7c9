package com.android.email.activity.setup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.R;

/**
 * Button controller class for H-designed layout
 */
public class HTypeButtonUtility {
    
    /**
     * @param context UI context
     * @param baseLayout Layout view - setup button layout that will contain start and setup button
     * @param isNext True to show the "Next" action with a blank, disabled manual setup button;
     *               false to hide the manual setup button and show the "Done" action.
     * @return The method return the "Start" button object
     */
    public static AccountSetupButton setupHType1ButtonStart(final Context context, View baseLayout, boolean isNext) {
        AccountSetupButton startBtn = null;
        AccountSetupButton manualBtn = null;
        
        if(isNext) {
            startBtn = (AccountSetupButton) baseLayout.findViewById(R.id.next_btn);
            manualBtn = (AccountSetupButton) baseLayout.findViewById(R.id.manual_setup_btn);
            
            // In "Next" mode the manual button stays in the layout, blank, disabled and
            // unfocusable.
            manualBtn.setText("");
            manualBtn.setEnabled(false);
            manualBtn.setFocusable(false);
            startBtn.setText(context.getString(R.string.next_action));
        } else {
            // In "Done" mode the manual button's whole parent container is hidden, not just the
            // button.
            LinearLayout layout = (LinearLayout) baseLayout.findViewById(R.id.manual_setup_btn).getParent();
            layout.setVisibility(View.GONE);
            startBtn = (AccountSetupButton) baseLayout.findViewById(R.id.next_btn);
            startBtn.setText(context.getString(R.string.done_action));
        }
        
        
        // Looks up next_btn again. In both branches this is the same view as startBtn.
        return (AccountSetupButton) baseLayout.findViewById(R.id.next_btn);
    }

}
