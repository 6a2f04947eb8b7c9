package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.email.login.activity.LoginAddAccountActivity;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.utility.IntentUtilities;

/** Where the account setup screens go next, and their keyboard helpers. */
public class AccountSetupViewUtils {

    /** Told when the keyboard's Done action was taken on a setup field. */
    public interface DoneCallback {
        void onDone();
    }

    /** A field listener that hides the keyboard on its Done action and then tells the callback. */
    public static TextView.OnEditorActionListener createDoneListener(final DoneCallback callback) {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismissKeyboard(view.getContext(), view.getWindowToken());
                    callback.onDone();
                    return true;
                }
                return false;
            }
        };
    }

    public static void dismissKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** Opens the program's page that adds an account, in place of the setup screen. */
    public static void showAddAccount(Activity activity) {
        activity.startActivity(new Intent(activity, LoginAddAccountActivity.class));
        activity.finish();
    }

    /** Opens the program's mail screen, in place of the setup screen. */
    public static void showInbox(Activity activity) {
        Intent intent = new Intent(activity, MailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Goes on with the share that waited for the account, in place of the setup screen. */
    public static void continueToShare(Activity activity) {
        Intent share = IntentUtilities.getPendingShareIntent(activity.getIntent());
        if (share != null) {
            activity.startActivity(share);
        }
        activity.finish();
    }
}
