/*
 * Gathers startup tracking data: initTrack stores time, a random UUID, brand, app key and client
 * id in TrackWrap's shared map, then initializes TrackUtils; missing OTrack classes are logged,
 * not thrown.
 */
package com.sybetro.library.track;

import android.content.Context;
import android.os.Build;

import com.sybetro.library.SlpSdk;
import com.sybetro.library.common.log.Logs;
import com.sybetro.library.otrack.OTrackWrap;
import com.sybetro.library.otrack.TrackUtils;

import java.util.UUID;

public final class TrackFactory {

    private static final ITrackApi<?> oTrackApi;

    static {
        // Runs once at class initialization; the field stays null if creation fails.
        oTrackApi = createOTrackApi();
    }

    public static void put(String key, Object value) {
        TrackWrap.put(key, value);
    }

    // Returns null when the OTrack module is not on the classpath.
    private static ITrackApi<OTrackWrap> createOTrackApi() {
        try {
            return new ITrackApi<OTrackWrap>() {
            };
        } catch (NoClassDefFoundError e) {
            Logs.logger.log("Not impl Slp-OTrack");
        }
        return null;
    }

    public static void initTrack(Context context) {
        try {
            // If a class is missing partway through, later puts and TrackUtils.init are skipped,
            // but earlier entries stay in the map.
            put("time", System.currentTimeMillis());
            put("id", UUID.randomUUID().toString());
            put("brand", Build.BRAND);
            put("ak", SlpSdk.getAppKey());
            put("client", TrackUtils.INSTANCE.getClientId(context));
            TrackUtils.init(context);
        } catch (NoClassDefFoundError e) {
            Logs.logger.log("Not impl Slp-OTrack");
        }
    }

}
