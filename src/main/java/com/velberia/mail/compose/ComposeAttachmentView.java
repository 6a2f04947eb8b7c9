package com.velberia.mail.compose;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.email.sdk.api.Attachment;

/**
 * One attachment of the mail being written, as the compose attachment list shows it: its name and
 * size, and the button that removes it.
 */
public class ComposeAttachmentView extends LinearLayout {

    private final View deleteButton;

    public ComposeAttachmentView(Context context, Attachment attachment) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.compose_attachment_tile, this, true);
        TextView name = findViewById(R.id.attachment_name);
        name.setText(attachment.getName() + " (" + Formatter.formatShortFileSize(context, attachment.getSize()) + ")");
        deleteButton = findViewById(R.id.attachment_delete);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }
}
