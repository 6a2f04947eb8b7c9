package com.android.pgp;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettings;
import com.android.emailcommon.pgp.PGPKeyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The key list opened to export or delete private keys, on the account settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PGPKeyListEditFragmentTest {

    private Menu openKeyList(int operation) {
        Robolectric.setupContentProvider(PGPKeyProvider.class, PGPKeyProvider.AUTHORITY);
        AccountSettings activity = Robolectric.setupActivity(AccountSettings.class);
        Bundle args = new Bundle();
        args.putInt("flag", 65552);
        args.putInt("pgpOperation", operation);
        PGPKeyListEditFragment fragment = new PGPKeyListEditFragment();
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    /** Opened to export, the list's done waits until a key is picked. */
    @Test
    public void exportDoneWaitsForAKey() {
        assertFalse(openKeyList(1).findItem(R.id.export_done).isEnabled());
    }

    /** Opened to delete, the list's delete waits until a key is picked. */
    @Test
    public void deleteWaitsForAKey() {
        assertFalse(openKeyList(2).findItem(R.id.deletekey_delete).isEnabled());
    }
}
