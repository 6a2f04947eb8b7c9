package widgetinfo;

/** What a mail widget shows: the account and the folder its user picked (WidgetInfoStore keeps it). */
public class WidgetInfo {
    public final long accountId;
    public final String accountName;
    public final long mailboxId;
    public final String mailboxName;
    /** The folder's conversation list uri, the list the widget shows. */
    public final String conversationListUri;

    public WidgetInfo(long accountId, String accountName, long mailboxId, String mailboxName,
            String conversationListUri) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.mailboxId = mailboxId;
        this.mailboxName = mailboxName;
        this.conversationListUri = conversationListUri;
    }
}
