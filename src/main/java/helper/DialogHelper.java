package helper;

import android.app.Activity;
import android.app.Dialog;

import com.android.email.R;

import miuix.appcompat.app.WpsAlertDialog;

/** The compose screen's dialogs. */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** Asks whether the message is kept as a draft: save runs onSave, discard runs onDiscard. */
    public static Dialog createSaveDialog(Activity activity, Runnable onSave, Runnable onDiscard) {
        return new WpsAlertDialog.Builder(activity)
                .setTitle(R.string.confirm_save_message_title)
                .setPositiveButton(R.string.save_action, (dialog, which) -> onSave.run())
                .setNegativeButton(R.string.discard_action, (dialog, which) -> onDiscard.run())
                .create();
    }

    /** Asks, on leaving the reading pane, whether the quick reply typed is kept: yes runs onSave, no onDiscard. */
    public static Dialog createSaveReplyDialog(Activity activity, Runnable onSave, Runnable onDiscard) {
        return new WpsAlertDialog.Builder(activity)
                .setMessage(R.string.confirm_save_message_title)
                .setPositiveButton(R.string.confirm_save_message_yes, (dialog, which) -> onSave.run())
                .setNegativeButton(R.string.confirm_save_message_no, (dialog, which) -> onDiscard.run())
                .create();
    }
}
