package fragmentchecks;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.email.EmailApplication;
import com.android.email.utils.ScreenUtils;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;

/**
 * The tablet build's checks of the device and the home screen's layout, named under its truncated
 * package as its callers import it.
 */
public class FragmentChecks {

    /** Whether the device is a tablet (the program's feature flag). */
    public static boolean isTabletDevice() {
        return ScreenUtils.isTabletDevice();
    }

    /** Whether the device can place phone calls. */
    public static boolean canMakeCalls() {
        TelephonyManager telephony = (TelephonyManager) EmailApplication.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.isVoiceCapable();
    }

    /** A check that a navigation asks before it runs (that its screen is still there). */
    public static java.util.function.BooleanSupplier guard(java.util.function.BooleanSupplier check) {
        return check;
    }

    /** Whether the home screen shows its two panels side by side. */
    public static boolean isSplitScreen() {
        return ScreenManagerKt.isShouldShowTwoPanel();
    }

    /** Whether the screen navigates in the two panels' hosts (miuix_navigation, miuix_content). */
    public static boolean useMiuixNavigation() {
        return isSplitScreen();
    }

    /** Runs the check now and answers its result. */
    public static boolean evaluate(java.util.function.BooleanSupplier check) {
        return check.getAsBoolean();
    }
}
