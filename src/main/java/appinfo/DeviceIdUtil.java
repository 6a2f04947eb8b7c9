package appinfo;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's id in the form the WPS app's uploads send it: a name-based UUID of the device id, the same for
 * the same device id.
 */
public class DeviceIdUtil {

    public static String getUuid(Context context, String deviceId) {
        String id = deviceId == null ? "" : deviceId;
        return UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
