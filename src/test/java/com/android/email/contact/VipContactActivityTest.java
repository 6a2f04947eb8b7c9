package com.android.email.contact;

import static com.android.email.signature.SignatureScreensTest.account;
import static com.android.email.ui.ScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.provider.EmailDatabase;
import com.android.email.providers.Account;
import com.android.email.ui.ScreenTestSupport;

import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The VIP page of the contact list: it shows the VIP contacts, and a slid row gives up its VIP state. Rows are drawn
 * as a device draws them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipContactActivityTest {

    @After
    public void destroyActivities() {
        ScreenTestSupport.destroyActivities();
    }

    @Test
    public void showsTheVipContactsAndASlidRowLeavesThem() throws Exception {
        Account account = account(9, "erin@example.com");
        ContactDao contacts = EmailDatabase.getInstance().getContactDao();
        Executors.newSingleThreadExecutor().submit(() -> contacts.insertContacts(Arrays.asList(
                new Contact("Carol", "carol@example.com", 1, "9"), new Contact("Dave", "dave@example.com", 0, "9"))))
                .get();
        try {
            // As the contact list's VIP entry opens it.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipContactActivity.class)
                    .putExtra("from_contact_list", true).putExtra("account", account);
            VipContactActivity vip = Robolectric.buildActivity(VipContactActivity.class, intent).setup().get();
            RecyclerView rows = vip.findViewById(R.id.recycler_view);
            await(() -> rows.getAdapter().getItemCount() == 1, "the list shows no VIP");
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 1920);
            SlideContactItemView row = (SlideContactItemView) rows.getChildAt(0);
            assertEquals("carol@example.com", ((TextView) row.findViewById(R.id.tv_mail)).getText().toString());

            row.onItemDeleted(null);

            assertEquals(0, rows.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_empty_layout).getVisibility());
            assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
            assertTrue(shadowOf(vip).getResultIntent().getBooleanExtra("vip_state_changed", false));
            await(() -> {
                try {
                    return Executors.newSingleThreadExecutor().submit(contacts::getVipContacts).get().isEmpty();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }, "the VIP stays saved");
        } finally {
            Executors.newSingleThreadExecutor().submit(() -> contacts.deleteContacts(contacts.getContacts("9"))).get();
        }
    }
}
