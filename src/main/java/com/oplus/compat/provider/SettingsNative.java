/*
 * Exposes settings constants through nested classes whose static initializers fill public fields
 * once, on first use of each class, choosing a source by API level. Secure uses fixed values on T,
 * an Epona request on R and a reflected field on Q. Global reflects on S and Q, and on R mixes
 * reflection with an Epona request for the NTP server. Failures are logged, and any field not set
 * keeps its default of null or 0.
 */
package com.oplus.compat.provider;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.epona.Epona;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefInt;
import com.oplus.utils.reflect.RefObject;

/**
 *  android.provider.Settings
 *
 * @hide
 */
public class SettingsNative {
    private SettingsNative() { }

    public static class System {
        private System() { }
    }

    @SuppressLint({"NewApi"})
    public static class Secure {

        private static class ReflectInfo {
            /**
             * Read on Q through getWithException with null as the receiver.
             */
            private static RefObject<String> secureStringRef;
            static {
                RefClass.load(ReflectInfo.class, Settings.Secure.class);
            }
        }

        private Secure() { }

        @RequiresApi
        public static String locationChanger;

        @RequiresApi
        public static int locationChangerSystemFlag;

        @RequiresApi
        public static String secureStringSetting;

        static {
            // Catching Throwable covers errors too, including ExceptionInInitializerError from
            // ReflectInfo. Such a failure is only logged, and Secure still finishes initializing.
            try {
                if (VersionUtils.isAtLeastT()) {
                    locationChanger = "location_changer";
                    locationChangerSystemFlag = 1;
                } else if (VersionUtils.isAtLeastR()) {
                    // execute() returns the Response to this thread, so the first thread that
                    // touches Secure on R waits for the Epona round trip during class
                    // initialization.
                    Response response = Epona
                            .newCall(new Request.Builder().componentName("Settings.Secure").actionName(
                                    "getConstant").build()).execute();
                    if (response.isSuccessful()) {
                        // Bundle.getString and getInt return null and 0 for missing keys, so an
                        // incomplete response leaves the same values as a failed call.
                        locationChanger = response.getBundle().getString("LOCATION_CHANGER");
                        locationChangerSystemFlag =
                                response.getBundle().getInt("LOCATION_CHANGER_SYSTEM_SETTINGS");
                    } else {
                        // On failure locationChanger stays null and locationChangerSystemFlag
                        // stays 0.
                        Log.e("SettingsNative", "Epona Communication failed, static initializer "
                                + "failed.");
                    }
                } else if (VersionUtils.isAtLeastQ()) {
                    // Only Q sets secureStringSetting; on R and later it stays null.
                    secureStringSetting = ReflectInfo.secureStringRef.getWithException(null);
                } else {
                    Log.e("SettingsNative", "Not supported before Q");
                }
            } catch (Throwable t) {
                Log.e("SettingsNative", t.toString());
            }
        }
    }

    public static class Global {

        @RequiresApi
        public static int intSettingB;

        @RequiresApi
        public static int intSettingA;

        @RequiresApi
        public static String ntpServer;

        static {
            // Catches only Exception. An Error such as ExceptionInInitializerError from
            // ReflectInfo is not caught here, so it propagates and Global fails to initialize.
            try {
                if (VersionUtils.isAtLeastS()) {
                    intSettingA = ReflectInfo.intSettingRefA.getWithException(null);
                    intSettingB = ReflectInfo.intSettingRefB.getWithException(null);
                    ntpServer = ReflectInfo.stringSettingRef.getWithException(null);
                } else if (VersionUtils.isAtLeastR()) {
                    intSettingA = ReflectInfo.intSettingRefA.getWithException(null);
                    intSettingB = ReflectInfo.intSettingRefB.getWithException(null);
                    // On R the two ints still come from reflection, but ntpServer comes from the
                    // Epona request.
                    ntpServer = requestNtpServer();
                } else if (VersionUtils.isAtLeastQ()) {
                    // On Q only ntpServer is read, so intSettingA and intSettingB stay 0.
                    ntpServer = ReflectInfo.stringSettingRef.getWithException(null);
                } else {
                    Log.e("SettingsNative", "Not supported before Q");
                }
            } catch (Exception e) {
                Log.e("SettingsNative", e.toString());
            }
        }

        private Global() { }

        private static class ReflectInfo {
            private static RefInt intSettingRefA;
            private static RefInt intSettingRefB;
            private static RefObject<String> stringSettingRef;

            static {
                RefClass.load(ReflectInfo.class, Settings.Global.class);
            }
        }

        /**
         * Returns the "result" string from an Epona call to component Settings.Global, action
         * initNtpServer2. It returns null when the call is unsuccessful or the API level is below
         * R, since this method repeats the caller's R check.
         */
        @RequiresApi
        private static String requestNtpServer() {
            String ntpServer = null;
            if (VersionUtils.isAtLeastR()) {
                Response response = Epona
                        .newCall(new Request.Builder().componentName("Settings.Global").actionName("initNtpServer2").build()).execute();
                if (response.isSuccessful()) {
                    ntpServer = response.getBundle().getString("result");
                }
            }
            return ntpServer;
        }
    }
}
