package settings;

import android.content.Context;

/**
 * The WPS reading screen's per-account attachment settings (named under its truncated package as its
 * callers import it). This program keeps no attachment preview setting and ships no previewer for the
 * tip, so the preview tip is off for every account.
 */
public class AccountSettings {
    private final Context context;
    private final String emailAddress;

    public AccountSettings(Context context, String emailAddress) {
        this.context = context;
        this.emailAddress = emailAddress;
    }

    /** Whether the reading screen tips that an attachment can be previewed: never here. */
    public boolean isAttachmentPreviewEnabled() {
        return false;
    }
}
