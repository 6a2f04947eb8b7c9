package attachmenthelper;

import android.view.View;
import android.widget.AdapterView;

import com.android.email.R;
import com.email.sdk.mail.attachment.utils.AttachmentUtils;
import com.email.sdk.provider.EmailContent;
import com.velberia.email.mail.attachment.AttachmentManagerFragment;

import util.ToastUtils;

/**
 * The tablet build's handler of a tap on a row of the attachment manager (named under its truncated package as
 * its caller imports it), on the SDK's attachment rows that the list shows: in selection mode the tap selects or
 * unselects the row; on a tablet's two panels it shows the attachment's detail page; else a loaded attachment
 * (state 3) opens, another is offered for download.
 */
public class SwipeItemHolder implements AdapterView.OnItemClickListener {
    private final AttachmentManagerFragment fragment;

    public SwipeItemHolder(AttachmentManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.isSelectionMode()) {
            fragment.toggleItemSelection(position, id);
            return;
        }
        if (fragment.isPadOrJ18()) {
            fragment.showAttachmentDetail(id);
            return;
        }
        EmailContent.Attachment2 attachment = EmailContent.Attachment2.Companion.restoreWithId(id);
        if (attachment == null) {
            ToastUtils.showToastRes(R.string.attachment_not_exists);
            return;
        }
        boolean loaded = attachment.getUiState() == 3;
        if (loaded) {
            fragment.recordPreviewTime(id);
        }
        fragment.openAttachmentFile(AttachmentUtils.INSTANCE.toUiAttachment(attachment), loaded);
    }
}
