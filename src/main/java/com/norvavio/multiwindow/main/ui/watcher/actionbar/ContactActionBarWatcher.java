/*
 * Handles the action bar's navigation icon for a contact screen, with an empty-string title
 * resource. In select mode a tap goes to the parent's handling. Otherwise the owner gets
 * startIconClick, and on pad or J18 layouts the right-hand nav controller is also adjusted: in
 * two-panel mode it navigates to nav_right, and in one-panel mode it pops once if the entry
 * beneath is the secure conversation detail screen.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import android.view.View;

import androidx.navigation.NavBackStackEntry;

import com.android.email.R;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.utils.NavigationUtils;

public class ContactActionBarWatcher extends ActionBarWatcher{
    public ContactActionBarWatcher(LifecycleStoreOwner owner) {
        super(owner);
    }

    @Override
    protected int getSimpleStyleTitle() {
        return com.market.sdk.R.string.empty;
    }


    @Override
    public String getNavIconContentDesc() {
        return getContext().getResources().getString(R.string.back);
    }

    @Override
    protected void onNavClick(View v) {
        if (isSelectMode()) {
            super.onNavClick(v);
        }else {
            mOwner.startIconClick(v);
            // The right-panel controller is touched only when isPadOrJ18 holds; otherwise
            // startIconClick alone answers the tap.
            if (PlatFormUtilKt.isPadOrJ18(mOwner) ) {
                NavControllerWrapper navController = mOwner.getRightNavController();
                if (ScreenManagerKt.isShouldShowTwoPanel()) {
                    navController.navigate(R.id.nav_right, null, NavigationUtils.getPopupToRightOptions());
                }else {
                    // A null previous entry means nothing lies beneath, so nothing is popped; any
                    // other destination also leaves the stack as it is.
                    NavBackStackEntry backStackEntry = navController.getPreviousBackStackEntry();
                    if (backStackEntry != null &&
                            backStackEntry.getDestination().getId() == R.id.secureConversationDetailFragment
                    ) {
                        navController.popBackStack();
                    }
                }
            }
        }

    }
}
