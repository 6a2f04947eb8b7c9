package platform;

import com.norvavio.multiwindow.action.platform.IPlatform;
import com.norvavio.multiwindow.action.platform.PadPlatform;
import com.norvavio.multiwindow.action.platform.PhonePlatform;
import com.norvavio.multiwindow.action.platform.PlatformType;

import miui.os.Build;

/**
 * The kind of device the WPS screens lay out for, found once: a tablet where the system build
 * says so, else a phone.
 */
public class PlatformDetector {
    private static volatile PlatformDetector sInstance;

    private final IPlatform mPlatform = Build.IS_TABLET ? new PadPlatform() : new PhonePlatform();

    public static PlatformDetector getInstance() {
        if (sInstance == null) {
            synchronized (PlatformDetector.class) {
                if (sInstance == null) {
                    sInstance = new PlatformDetector();
                }
            }
        }
        return sInstance;
    }

    public static IPlatform detect() {
        return getInstance().mPlatform;
    }

    public PlatformType getPlatformType() {
        return mPlatform.getPlatformType();
    }
}
