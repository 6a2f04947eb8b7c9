/*
 * Holds process-wide Exchange debug switches, sync-window filter codes and email body truncation
 * sizes, all as static members. setUserDebug decodes a bit mask into the logging flags.
 * EmailDataSize converts between stored byte codes, enum constants and EAS 12 byte limits.
 * getProtocolVersionDouble turns a protocol version string into a number.
 */
package com.android.emailcommon;

import android.content.Context;
import android.os.Build;

import com.android.emailcommon.utility.FileLogger;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.RuntimePermission;

/**
 * Debug flags, filter constants and data size options used by Exchange.
 */
public class EasRefs {

    /**
     * Traffic Check Time Log.
     */
    public static boolean TIME_CHECK_LOG = false;

    /**
     * Parser log.
     */
    public static boolean PARSER_LOG = false;

    /**
     * Log to files
     */
    public static boolean FILE_LOG = false;

    /**
     * View file log flag
     */
    public static boolean VIEW_FILE_LOG = false;

    /**
     * Trace waiting
     */
    public static boolean WAIT_DEBUG = false;

    /**
     * General debug enable- short cut.
     */
    public static boolean DEBUG = false;

    /**
     * General user log.
     */
    public static boolean USER_LOG = false;

    public static boolean REFRESH_BODY_TEST_ENABLE = false;

    /** The Android version on which we're running */
    public static final String PLATFORM_VERSION = Build.VERSION.RELEASE.replace(".", "0");

    /**
     * Bits 1, 2 and 4 (user, parser, file) are applied only while DEBUG is false, and each one
     * overwrites its flag, so a cleared bit turns that flag off. Bits 16, 32 and 64 only ever
     * switch their flags on. For example, a setting of 6 with both permissions granted turns on
     * PARSER_LOG, FILE_LOG and also USER_LOG.
     */
    public static void setUserDebug (final int setting, final Context context) {
        // Skip if general debugging is already enabled
        if (!DEBUG) {
            USER_LOG = (setting & 1) != 0;
            PARSER_LOG = (setting & 2) != 0;
            // File logging needs bit 4 and a passing permission check for both the email and the
            // exchange package. If either check fails, FILE_LOG stays false even when the bit is
            // set.
            FILE_LOG = (setting & 4) != 0 &&
                    RuntimePermission.hasSelfPermission(3,
                    context, "com.android.email") &&
                    RuntimePermission.hasSelfPermission(3,
                    context, "com.android.exchange");
            // Parser or file output implies user logging, so USER_LOG is forced on even when bit 1
            // was clear.
            if (FILE_LOG || PARSER_LOG) {
                USER_LOG = true;
            }

            // Closes any open log file whenever file logging ends up off.
            if (!FILE_LOG) {
                FileLogger.close();
            }

            Log.d("Eas Debug", "Logging: " + (USER_LOG ? "User " : "") +
                    (PARSER_LOG ? "Parser " : "") + (FILE_LOG ? "File" : ""));
        }
        if ((setting & 16) != 0) {
            TIME_CHECK_LOG = true;
        }
        if ((setting & 32) != 0) {
            VIEW_FILE_LOG = true;
        }
        if ((setting & 64) != 0) {
            REFRESH_BODY_TEST_ENABLE = true;
        }
    }

    /**
     * Filter codes are stored as decimal strings: "-2" for automatic, and "1" through "5" for one
     * day up to one month.
     */
    public static final String FILTER_AUTO = Integer.toString(-2);
    public static final String FILTER_1_DAY = Integer.toString(1);
    public static final String FILTER_3_DAYS = Integer.toString(2);
    public static final String FILTER_1_WEEK = Integer.toString(3);
    public static final String FILTER_2_WEEKS = Integer.toString(4);
    public static final String FILTER_1_MONTH = Integer.toString(5);

    public static String LOG_TAG = "FixIt";
    public static boolean LOGD = false;

    /**
     * Email data size options.
     */
    public enum EmailDataSize {
        HEADERS_ONLY((byte)0, "0"),
        HALF_KB((byte)1, "1"),
        ONE_KB((byte)2, "2"),
        TWO_KB((byte)3, "3"),
        FIVE_KB((byte)4, "4"),
        TEN_KB((byte)5, "5"),
        TWENTY_KB((byte)6, "6"),
        FIFTY_KB((byte)7, "7"),
        HUNDRED_KB((byte)8, "8"),
        ALL((byte)9, "9"),
        ALL_WITH_ATTACHMENT((byte)10, "10"),
        AUTOMATIC((byte)11, "11");

        /**
         * mValue is the stored code that toEas12Value switches on and that parse returns a
         * constant for. mText is the same code as decimal text.
         */
        private final byte mValue;
        private final String mText;

        private EmailDataSize(final byte value, final String text) {
            mValue = value;
            mText = text;
        }

        /**
         * Returns the EAS 12 truncation size in bytes.
         */
        public int toEas12Value() {
            // Code 9 and the default branch for codes 10 and 11 both return Integer.MAX_VALUE, so
            // ALL, ALL_WITH_ATTACHMENT and AUTOMATIC mean no limit. For example, TWENTY_KB (code
            // 6) gives 20480.
            switch(mValue) {
                case 0: return 0;
                case 1: return 512;
                case 2: return 1024;
                case 3: return 2 * 1024;
                case 4: return 5 * 1024;
                case 5: return 10 * 1024;
                case 6: return 20 * 1024;
                case 7: return 50 * 1024;
                case 8: return 100 * 1024;
                case 9: return Integer.MAX_VALUE;
                default: return Integer.MAX_VALUE; // ALL
            }
        }

        /**
         * Returns the EmailDataSize that is preset to a certain value.
         */
        public static EmailDataSize parse(final byte data) {
            switch(data) {
                case 0: return HEADERS_ONLY;
                case 1: return HALF_KB;
                case 2: return ONE_KB;
                case 3: return TWO_KB;
                case 4: return FIVE_KB;
                case 5: return TEN_KB;
                case 6: return TWENTY_KB;
                case 7: return FIFTY_KB;
                case 8: return HUNDRED_KB;
                case 9: return ALL;
                case 10: return ALL_WITH_ATTACHMENT;
                case 11: return AUTOMATIC;
                // Any code outside 0 to 11 falls back to ALL rather than failing.
                default: return ALL;
            }
        }

        public static EmailDataSize parse(final int data) {
            // The cast keeps only the low 8 bits, so 256 becomes 0 (HEADERS_ONLY) and 265 becomes
            // 9 (ALL).
            return parse((byte)data);
        }

        /**
         * Maps a positive byte size to the code of the largest preset not above it, the reverse of
         * toEas12Value. For example, 3000 falls in [2048, 5120) and gives 3 (TWO_KB). Zero means
         * no limit and gives 9 (ALL). Negative sizes and anything from 100 KB up reach the final
         * return of 8 (HUNDRED_KB).
         */
        public static byte parseToByte(final int size) {
            if (size == 0) return (byte)9; // All
            if (size > 0 && size < 512)
                return 0;
            if (size >= 512 && size < 1024)
                return 1;
            if (size >= 1024 && size < 2048)
                return 2;
            if (size >= 2048 && size < 5 * 1024)
                return 3;
            if (size >= 5 * 1024 && size < 10 * 1024)
                return 4;
            if (size >= 10 * 1024 && size < 20 * 1024)
                return 5;
            if (size >= 20 * 1024 && size < 50 * 1024)
                return 6;
            if (size >= 50 * 1024 && size < 100 * 1024)
                return 7;
            return 8;
        }
    }

    /**
     * Accepts only the exact strings 2.5, 12.0, 12.1, 14.0 and 14.1. Anything else, including null
     * or "12", throws IllegalArgumentException.
     */
    public static Double getProtocolVersionDouble(final String versionString) {
        if ("2.5".equals(versionString)) {
            return 2.5;
        } else if ("12.0".equals(versionString)) {
            return 12.0;
        } else if ("12.1".equals(versionString)) {
            return 12.1;
        } else if ("14.0".equals(versionString)) {
            return 14.0;
        } else if ("14.1".equals(versionString)) {
            return 14.1;
        } else {
            throw new IllegalArgumentException("illegal protocol version");
        }
    }
}
