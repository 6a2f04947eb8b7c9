package com.android.pgp;

import android.view.MenuItem;

/**
 * This class holds custom menu items and their white icon ids.
 *
 */

class ActionBarMenu {
   
    MenuItem mItem1;
   
    MenuItem mItem2;
   
    /**
     * Pairs with mItem1, as mIconWhiteID2 pairs with mItem2; unset ids stay 0.
     */
    int mIconWhiteID1;
   
    int mIconWhiteID2;
}
