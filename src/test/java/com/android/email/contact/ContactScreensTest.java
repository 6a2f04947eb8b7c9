package com.android.email.contact;

import static com.android.email.signature.SignatureScreensTest.account;
import static com.android.email.ui.ScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.provider.EmailDatabase;
import com.android.email.providers.Account;
import com.android.email.ui.ScreenTestSupport;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The contacts of the drawer: the list of an account's stored contacts (which keeps their VIP state), and the
 * contact page a row opens; and the picker the VIP folder opens. Rows are drawn as a device draws them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactScreensTest {

    @After
    public void destroyActivities() {
        ScreenTestSupport.destroyActivities();
    }

    @Test
    public void listShowsStoredContactsAndARowOpensTheContactPage() throws Exception {
        Account account = account(7, "bob@example.com");
        // Carol is stored for this account, and as a VIP of another account; and more contacts than the screen holds.
        ContactDao contacts = EmailDatabase.getInstance().getContactDao();
        Executors.newSingleThreadExecutor().submit(() -> {
            contacts.insertContacts(Arrays.asList(new Contact("Carol", "carol@example.com", 0, "7"),
                    new Contact("Carol", "carol@example.com", 1, "8")));
            for (int i = 0; i < 30; i++) {
                contacts.insertContacts(List.of(new Contact("Dan " + i, "dan" + i + "@example.com", 0, "7")));
            }
        }).get();

        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainContactListActivity.class);
        intent.putExtra("isSelect", false);
        intent.putExtra("account", account);
        MainContactListActivity list = Robolectric.buildActivity(MainContactListActivity.class, intent).setup().get();
        await(() -> list.contactsAdapter.getDisplayContacts().stream()
                .anyMatch(contact -> "carol@example.com".equals(contact.getEmail())), "Carol is not listed");

        // A finger slides the list up.
        ScreenTestSupport.idle();
        ScreenTestSupport.slideUp(list, list.findViewById(R.id.recycler_view));

        // A VIP stays a VIP in every account: the list saves that to the account's contact.
        assertEquals(1, Executors.newSingleThreadExecutor().submit(() -> contacts.getContacts("7")).get().get(0)
                .getFrequency());

        list.openContactDetails("Carol", "carol@example.com", "7");
        Intent details = shadowOf(list).getNextStartedActivity();
        ContactEditActivity page = Robolectric.buildActivity(ContactEditActivity.class, details).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Carol", ((TextView) page.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("carol@example.com",
                ((TextView) page.findViewById(R.id.contact_email_address)).getText().toString());
    }

    @Test
    public void pickerAsTheVipFolderOpensItReturnsTheTappedContacts() throws Exception {
        Account account = account(6, "bob@example.com");
        ContactDao contacts = EmailDatabase.getInstance().getContactDao();
        Executors.newSingleThreadExecutor().submit(() -> contacts.insertContacts(Arrays.asList(
                new Contact("Carol", "carol@example.com", 0, "6"), new Contact("Dave", "dave@example.com", 0, "6"))))
                .get();
        // The user has let the program read the phone's contacts; the VIP folder's "Select contact" opens the
        // picker, with the account's VIPs (none yet).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainContactListActivity.class)
                .putExtra("contactList", new ArrayList<DisplayContact>()).putExtra("isSelect", true)
                .putExtra("account", account).putExtra("vip_select", true);
        MainContactListActivity picker = Robolectric.buildActivity(MainContactListActivity.class, intent).setup().get();
        await(() -> picker.contactsAdapter.getDisplayContacts().stream()
                .anyMatch(contact -> "dave@example.com".equals(contact.getEmail())), "Dave is not listed");
        ScreenTestSupport.idle();

        for (String email : new String[] {"carol@example.com", "dave@example.com"}) {
            View row = ScreenTestSupport.findText(picker.findViewById(R.id.recycler_view), email);
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            ScreenTestSupport.tap(row);
            ScreenTestSupport.idle();
        }
        Menu bar = ((COUIToolbar) picker.findViewById(R.id.toolbar)).getMenu();
        assertTrue(bar.findItem(R.id.menu_edit_save).isVisible() && bar.findItem(R.id.menu_edit_save).isEnabled());
        ScreenTestSupport.waitOutRapidClick();
        bar.performIdentifierAction(R.id.menu_edit_save, 0);

        List<String> picked = new ArrayList<>();
        for (DisplayContact contact : shadowOf(picker).getResultIntent().<DisplayContact>getParcelableArrayListExtra(
                "contactList")) {
            picked.add(contact.getEmail());
        }
        assertEquals(Arrays.asList("carol@example.com", "dave@example.com"), picked);
    }
}
