package attachmenthelper;

import com.email.sdk.api.AttachmentBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The tablet build's ordering of the attachment manager's list (named under its truncated package as its caller
 * imports it): by one of the rows' columns, "mimeType", "fileName" or "senderAddress" alphabetically (case
 * ignored, empty ones last), "recvTime" newest first.
 */
public class AttachmentSorter {
    private final List<AttachmentBean> beans;
    private final String column;

    public AttachmentSorter(List<AttachmentBean> beans, String column) {
        this.beans = beans;
        this.column = column;
    }

    /** A sorted copy of the rows; the list handed in stays as it was. */
    public List<AttachmentBean> sort() {
        List<AttachmentBean> sorted = new ArrayList<>(beans);
        if ("recvTime".equals(column)) {
            sorted.sort(Comparator.comparingLong(AttachmentSorter::receiveTime).reversed());
        } else {
            sorted.sort(Comparator.comparing(this::text, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        }
        return sorted;
    }

    private String text(AttachmentBean bean) {
        String value;
        switch (column) {
            case "mimeType":
                value = bean.getMimeType();
                break;
            case "fileName":
                value = bean.getAttachmentName();
                break;
            default:
                value = bean.getSenderAddress();
                break;
        }
        return value == null || value.isEmpty() ? null : value;
    }

    private static long receiveTime(AttachmentBean bean) {
        try {
            return bean.getRecTimeStr() == null ? 0L : Long.parseLong(bean.getRecTimeStr());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
