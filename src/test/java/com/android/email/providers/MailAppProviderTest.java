package com.android.email.providers;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account list that the UI reads through MailAppProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class MailAppProviderTest {

    private static Account account(long id, String address) {
        MatrixCursor row = new MatrixCursor(UIProvider.ACCOUNTS_PROJECTION);
        Object[] values = new Object[UIProvider.ACCOUNTS_PROJECTION.length];
        values[UIProvider.ACCOUNT_ID_COLUMN] = id;
        values[UIProvider.ACCOUNT_NAME_COLUMN] = address;
        values[UIProvider.ACCOUNT_EMAIL_ADDRESS_COLUMN] = address;
        values[UIProvider.ACCOUNT_URI_COLUMN] = "content://com.android.email.provider/uiaccount/" + id;
        values[UIProvider.ACCOUNT_INBOX_URI_COLUMN] = "content://com.android.email.provider/uifolder/1";
        row.addRow(values);
        row.moveToFirst();
        return new Account(row);
    }

    @Test
    public void accountListQueryAnswersWithTheListedAccounts() {
        MailAppProvider provider = Robolectric.setupContentProvider(MailAppProvider.class,
                MailAppProvider.AUTHORITY);
        provider.refresh();
        provider.updateAccount(account(1, "a@example.com"));
        provider.updateAccount(account(2, "b@example.com"));
        // A changed account replaces its entry rather than adding one.
        provider.updateAccount(account(1, "a2@example.com"));

        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MailAppProvider.getAccountsUri(), UIProvider.ACCOUNTS_PROJECTION, null, null,
                        null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            Account first = Account.builder().buildFrom(cursor);
            assertEquals("a2@example.com", first.getEmailAddress());
            assertEquals(Uri.parse("content://com.android.email.provider/uifolder/1"),
                    first.mailbox.folderUri.uri);
        }
        assertEquals("b@example.com", MailAppProvider.getAccountFromAccountUri(
                Uri.parse("content://com.android.email.provider/uiaccount/2")).getEmailAddress());
    }

    @Test
    public void accountSurvivesParcel() {
        Account account = account(3, "c@example.com");
        Parcel parcel = Parcel.obtain();
        account.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Account read = Account.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(account, read);
        assertEquals(account.mailbox, read.mailbox);
    }
}
