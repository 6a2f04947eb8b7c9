package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.email.R;
import com.android.emailcommon.provider.QuickResponse;
import com.android.emailcommon.utility.EmailAsyncTask;

/**
 * The quick response editor of the quick responses screen: a new response of the account whose quick-response uri
 * it is handed (create), or the text of the response row it is handed. An empty text saves nothing.
 */
public class EditQuickResponseDialog extends DialogFragment {
    private static final String ARG_RESPONSE = "response";
    private static final String ARG_URI = "uri";
    private static final String ARG_CREATE = "create";

    public static EditQuickResponseDialog newInstance(String response, Uri uri, boolean create) {
        EditQuickResponseDialog dialog = new EditQuickResponseDialog();
        Bundle args = new Bundle();
        args.putString(ARG_RESPONSE, response);
        args.putParcelable(ARG_URI, uri);
        args.putBoolean(ARG_CREATE, create);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Uri uri = getArguments().getParcelable(ARG_URI);
        final boolean create = getArguments().getBoolean(ARG_CREATE);
        final EditText text = new EditText(getActivity());
        text.setText(getArguments().getString(ARG_RESPONSE));
        final Context context = getActivity().getApplicationContext();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.quick_response)
                .setView(text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    final String response = text.getText().toString();
                    if (TextUtils.isEmpty(response) || uri == null) {
                        return;
                    }
                    EmailAsyncTask.runAsyncParallel(() -> save(context, uri, create, response));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** A new row for the account of the account's quick-response uri, else the row's text. */
    static void save(Context context, Uri uri, boolean create, String response) {
        ContentValues values = new ContentValues();
        values.put(QuickResponse.TEXT, response);
        if (create) {
            values.put(QuickResponse.ACCOUNT_KEY, ContentUris.parseId(uri));
            context.getContentResolver().insert(QuickResponse.CONTENT_URI, values);
        } else {
            context.getContentResolver().update(uri, values, null, null);
        }
    }
}
