package com.android.email.signature;

import static com.android.email.ui.ScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.provider.EmailDatabase;
import com.android.email.providers.Account;
import com.android.email.providers.UIProvider;
import com.android.email.ui.ScreenTestSupport;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.Collections;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The signatures of the settings screen: the list of the accounts' signatures, and the editor that a row (or an
 * account's settings) opens, which checks a styled signature's fields and saves it into the program's Room database.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureScreensTest {

    /** An account as the program's provider lists it (EmailProvider's uiaccount rows). */
    public static Account account(long id, String address) {
        try (MatrixCursor row = new MatrixCursor(UIProvider.ACCOUNTS_PROJECTION)) {
            Object[] values = new Object[UIProvider.ACCOUNTS_PROJECTION.length];
            values[UIProvider.ACCOUNT_ID_COLUMN] = id;
            values[UIProvider.ACCOUNT_NAME_COLUMN] = address;
            values[UIProvider.ACCOUNT_ACCOUNT_ID_COLUMN] = Long.toString(id);
            values[UIProvider.ACCOUNT_EMAIL_ADDRESS_COLUMN] = address;
            values[UIProvider.ACCOUNT_URI_COLUMN] = "content://com.android.email.provider/uiaccount/" + id;
            row.addRow(values);
            row.moveToFirst();
            return new Account(row);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void destroyActivities() {
        ScreenTestSupport.destroyActivities();
    }

    @Test
    public void listShowsEachAccountAndItsRowOpensTheEditorThatSavesTheSignature() throws Exception {
        // A signature is stored for an account that is gone: the list leaves it out.
        MutableLiveData<String> text = new MutableLiveData<>("Old");
        MediatorLiveData<Integer> style = new MediatorLiveData<>();
        style.setValue(0);
        Signature stale = new Signature(null, 9L, text, text, text, text, text, text, text, style,
                new MutableLiveData<>(0), text, new MutableLiveData<>(false));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> EmailDatabase.getInstance().signatureDao().insert(stale, done));

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureListActivity.start(settings, Collections.singletonList(account(3, "alice@example.com")));
        Activity list = Robolectric.buildActivity(SignatureListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.signature_list_rv);
        await(() -> rows.getAdapter().getItemCount() == 1, "the list shows no signature");

        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(SignatureMainActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3L, edit.getLongExtra("account_id", -1));

        SignatureMainActivity editor = Robolectric.buildActivity(SignatureMainActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = editor.getSupportFragmentManager().findFragmentById(R.id.nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(detail instanceof SignatureDetailFragment);
        new ViewModelProvider(editor).get(SignatureViewModel.class).getEditableSignature().getValue().getName()
                .setValue("Alice");
        COUIToolbar toolbar = find(detail.requireView(), COUIToolbar.class);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_edit_save, 0));
        await(editor::isFinishing, "the editor stays open");

        SimpleSignature saved = Executors.newSingleThreadExecutor()
                .submit(() -> EmailDatabase.getInstance().signatureDao().findSimpleById(3L)).get();
        assertNotNull(saved);
        assertEquals("Alice", saved.getName());
    }

    @Test
    public void aStyledSignatureNeedsANameAndAValidPhoneAndAddressBeforeItIsSaved() throws Exception {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureMainActivity.start(settings, account(4, "dave@example.com"), null);
        SignatureMainActivity editor = Robolectric.buildActivity(SignatureMainActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        new ViewModelProvider(editor).get(SignatureViewModel.class).getEditableSignature().getValue().getStyle()
                .setValue(1);
        ViewGroup fields = editor.findViewById(R.id.information_layout);
        SignatureDisplayInfoItem name = (SignatureDisplayInfoItem) fields.getChildAt(0);
        SignatureDisplayInfoItem address = (SignatureDisplayInfoItem) fields.getChildAt(1);
        SignatureDisplayInfoItem phone = (SignatureDisplayInfoItem) fields.getChildAt(2);
        COUIToolbar toolbar = find(editor.findViewById(R.id.nav_host), COUIToolbar.class);

        assertSaveRefused(editor, toolbar, R.string.signature_need_name);
        name.setContent("Dave");
        phone.setContent("12ab!");
        assertSaveRefused(editor, toolbar, R.string.signature_error_invalid_phone_number);
        phone.setContent("+8613800000000");
        address.setContent("dave@");
        assertSaveRefused(editor, toolbar, R.string.account_setup_correct_address_tips);
        address.setContent("");

        toolbar.getMenu().performIdentifierAction(R.id.menu_edit_save, 0);
        await(editor::isFinishing, "the editor stays open");
        SimpleSignature saved = Executors.newSingleThreadExecutor()
                .submit(() -> EmailDatabase.getInstance().signatureDao().findSimpleById(4L)).get();
        assertEquals("Dave", saved.getName());
        assertEquals("+8613800000000", saved.getPhone());
    }

    private static void assertSaveRefused(Activity editor, COUIToolbar toolbar, int message) {
        toolbar.getMenu().performIdentifierAction(R.id.menu_edit_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }
}
