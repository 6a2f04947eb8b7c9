package recipient;

import android.content.Context;

import com.android.email.R;

/**
 * Labels of the compose screen's recipient rows.
 */
public class RecipientLabels {

    public static String getCcLabel(Context context) {
        return context.getString(R.string.cc);
    }

    public static String getCcBccLabel(Context context) {
        return context.getString(R.string.cc_bcc);
    }
}
