package fragmentsupport;

import android.app.Activity;
import android.content.Context;

import com.android.email.R;

/** The tablet build's helpers of its screens' panels, named under its truncated package as its callers import it. */
public class FragmentSupportUtils {

    /** Whether the context is a screen that is neither finishing nor gone. */
    public static boolean isActive(Context context) {
        return context instanceof Activity
                && !com.velberia.email.activity.ActivityHelper.isActivityDead((Activity) context);
    }

    /** Whether the context's screen holds the right panel (its nav_right host). */
    public static boolean hasRightPane(Context context) {
        return context instanceof Activity && ((Activity) context).findViewById(R.id.nav_right) != null;
    }

    /** Whether an account is set up (the screens past the welcome page are open). */
    public static boolean isLoggedIn(Activity activity) {
        return com.android.emailcommon.provider.EmailContent.count(activity,
                com.android.emailcommon.provider.Account.CONTENT_URI) > 0;
    }
}
