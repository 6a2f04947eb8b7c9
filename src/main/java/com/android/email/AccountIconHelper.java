package com.android.email;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Helper class to get account icon resources for combined mailboxes
 */
public class AccountIconHelper {
    private final Resources mResources;
    private final Context mContext;
    private final Drawable[] mAccountIconsOpen;
    private final Drawable[] mAccountIconsClosed;
    private static AccountIconHelper sInstance;

    // Disable all constructor calls outside getInstance()
    private AccountIconHelper(Context context) {
        // The instance is kept in a static field, so it holds the application context rather than
        // the caller's, which may be an Activity.
        mContext = context.getApplicationContext();
        mResources = mContext.getResources();
        TypedArray accountIconArrayOpen = mResources.obtainTypedArray(
                R.array.combined_view_account_icons_open);
        // Every entry must reference a drawable: getResourceId returns -1 for an entry that does
        // not, and getDrawable then throws Resources.NotFoundException.
        mAccountIconsOpen = new Drawable[accountIconArrayOpen.length()];
        for(int i = 0; i < mAccountIconsOpen.length; ++i) {
            mAccountIconsOpen[i] =
                    mResources.getDrawable(accountIconArrayOpen.getResourceId(i, -1));
        }
        accountIconArrayOpen.recycle();
        TypedArray accountIconArrayClosed = mResources.obtainTypedArray(
                R.array.combined_view_account_icons_closed);
        mAccountIconsClosed = new Drawable[accountIconArrayClosed.length()];
        for(int i = 0; i < mAccountIconsClosed.length; ++i) {
            mAccountIconsClosed[i] =
                    mResources.getDrawable(accountIconArrayClosed.getResourceId(i, -1));
        }
        accountIconArrayClosed.recycle();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; only the first caller's
     * context is ever used.
     */
    public static synchronized AccountIconHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountIconHelper(context);
        }
        return sInstance;
    }

    /**
     * Get the correct Drawable resource for the icon in the combined mailbox drop down.
     * @param id the id of the account to be represented
     * @param open whether the icon is for the open state of the item
     */
    public Drawable getAccountIcon(long id, boolean open) {
        // Combined view
        if (id == 1152921504606846976L) {
            if (open) {
                return mResources.getDrawable(R.drawable.ic_account_combined_open);
            } else {
                return mResources.getDrawable(R.drawable.ic_account_combined_closed);
            }
        } else if (id == 1152921504606846977L) {
            if (open) {
                return mResources.getDrawable(android.R.drawable.btn_star_big_on);
            } else {
                return mResources.getDrawable(android.R.drawable.btn_star_big_on);
            }
        }
        // Both arrays are indexed by the same position, so an account gets matching open and
        // closed icons; the position must be below both array lengths.
        if (open) {
            return mAccountIconsOpen[ResourceHelper.getInstance().getColorCache()
                    .getConstrainedPosition(id)];
        } else {
            return mAccountIconsClosed[ResourceHelper.getInstance().getColorCache()
                    .getConstrainedPosition(id)];
        }
    }
}
