/*
 * Wraps android.util.Log for the email code: each level method first hands the raw tag, optional
 * throwable, format and arguments to an optional LogFactory, then, if the shared logEnabled flag
 * is set, formats the message and writes it to logcat under an "Email-" prefixed tag. The two
 * static fields are the shared state: logEnabled gates logcat output and the masking helpers,
 * while logFactory, created by setLogging, receives messages whether or not logcat output is on.
 * Helpers also shorten URIs, email addresses and account names for log text, giving full or
 * reduced forms depending on the same flag.
 */
package com.android.email.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.android.email.debug.LogFactory;
import com.android.email.debug.LogPrinter;

import java.util.List;
import java.util.regex.Pattern;

public class LogUtils {
    
    public static String loggableEmailUri(Uri uri) {
        return loggableUri("Email", uri);
    }
    
    /**
     * With logging on, the URI is returned whole; otherwise it is rebuilt with the same scheme,
     * authority, query and fragment, the first path segment passed through anonymizeAccount and
     * the remaining segments copied in order. The rebuild branch needs at least one path segment,
     * since get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public static String loggableUri(String tag, Uri uri) {
        if (isLoggable(tag)) {
            return uri.toString();
        } else {
            List<String> pathSegments = uri.getPathSegments();
            String dir = pathSegments.get(0);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(uri.getScheme());
            builder.authority(uri.getAuthority());
            builder.query(uri.getQuery());
            builder.fragment(uri.getFragment());
            builder.appendPath(anonymizeAccount(dir));
            for (int i = 1; i < pathSegments.size(); i++) {
                builder.appendPath(pathSegments.get(i));
            }
            return builder.toString();
        }
    }
    
    /**
     * Returns what Log.d returns, the number of bytes written, or 0 when logcat output is off.
     * String.format runs only when arguments are given, so a bare message containing % is written
     * literally.
     */
    public static int debug(String tag, String format, Object... args) {
        dispatchLog(3, tag, null, format, args);
        if (isLogEnabled()) {
            return args != null && args.length != 0 ? Log.d("Email-" + tag, String.format(format, args)) : Log.d("Email-" + tag, format);
        } else {
            return 0;
        }
    }
    
    /**
     * Same as debug but also attaches the throwable, whose stack trace Log.d appends; the factory
     * receives the same throwable.
     */
    public static int debugThrowable(String tag, Throwable throwable, String format, Object... args) {
        dispatchLog(3, tag, throwable, format, args);
        if (isLogEnabled()) {
            return args != null && args.length != 0 ? Log.d("Email-" + tag, String.format(format, args), throwable) : Log.d("Email-" + tag, format, throwable);
        } else {
            return 0;
        }
    }
    
    /**
     * Writes the message untouched under the plain "Email" tag, then passes it to the factory as a
     * format with no arguments.
     */
    public static void debugMessage(String message) {
        if (isLogEnabled()) {
            Log.d("Email", message);
        }
        
        dispatchLog(3, "Email", null, message);
    }
    
    /**
     * Error-level counterpart of debug (priority 6, Log.e), with the same return rule of bytes
     * written or 0.
     */
    public static int error(String tag, String format, Object... args) {
        dispatchLog(6, tag, null, format, args);
        if (isLogEnabled()) {
            return args != null && args.length != 0 ? Log.e("Email-" + tag, String.format(format, args)) : Log.e("Email-" + tag, format);
        } else {
            return 0;
        }
    }
    
    public static int errorThrowable(String tag, Throwable throwable, String format, Object... args) {
        dispatchLog(6, tag, throwable, format, args);
        if (isLogEnabled()) {
            return args != null && args.length != 0 ? Log.e("Email-" + tag, String.format(format, args), throwable) : Log.e("Email-" + tag, format, throwable);
        } else {
            return 0;
        }
    }
    
    public static void errorMessage(String message) {
        if (isLogEnabled()) {
            Log.e("Email", message);
        }
        
        dispatchLog(6, "Email", null, message);
    }
    
    /**
     * Calls stop on any existing factory first; only when enable is true is a new factory,
     * wrapping a freshly created printer, put in its place. logEnabled is not touched, so logcat
     * output is controlled separately.
     */
    public static void setLogging(boolean enable) {
        if(logFactory != null){
            logFactory.stop();
        }
        if(enable) {
            logFactory = new LogFactory(new LogPrinter.Logger().createPrinter());
        }
    }
    
    public static int info(String tag, String format, Object... args) {
        dispatchLog(4, tag, null, format, args);
        if (isLogEnabled()) {
            return args != null && args.length != 0 ? Log.i("Email-" + tag, String.format(format, args)) : Log.i("Email-" + tag, format);
        } else {
            return 0;
        }
    }
    
    /**
     * The tag is ignored; every tag shares the single logEnabled flag.
     */
    protected static boolean isLoggable(String tag) {
        return logEnabled;
    }
    
    public static boolean isLogEnabled() {
        return logEnabled;
    }
    
    /**
     * Tag and level are both ignored, so this answers true at every level whenever logging is on.
     */
    public static boolean isLoggableAt(String tag, int level) {
        return logEnabled;
    }
    
    private static boolean hasLogFactory() {
        return logFactory != null;
    }
    
    // Forwards the message to the log factory, if one is set; priorities follow android.util.Log levels.
    private static void dispatchLog(int priority, String tag, Throwable throwable, String formatString, Object... args) {
        // Does nothing until setLogging(true) has created a factory. Any priority outside 2 to 6,
        // such as 7, falls through to logAssert, and a null throwable is forwarded as is.
        if (hasLogFactory()) {
            switch(priority) {
                case 2:
                    logFactory.logVerbose(tag, throwable, formatString, args);
                    break;
                case 3:
                    logFactory.logDebug(tag, throwable, formatString, args);
                    break;
                case 4:
                    logFactory.logInfo(tag, throwable, formatString, args);
                    break;
                case 5:
                    logFactory.logWarn(tag, throwable, formatString, args);
                    break;
                case 6:
                    logFactory.logError(tag, throwable, formatString, args);
                    break;
                default:
                    logFactory.logAssert(tag, throwable, formatString, args);
            }
        }
    }
    
    public static String stripEmailDomain(String address) {
        return !TextUtils.isEmpty(address) && isLogEnabled() ? Pattern.compile("(@)\\w+\\.(com|cn|net)").matcher(address).replaceAll("") : "";
    }
    
    public static String anonymizeAccount(String emailAddress) {
        // Produces AccountUtils.parseDomain's result followed by the address's String.hashCode in
        // decimal, which can be negative and so add a minus sign; equal addresses always give the
        // same text. Empty input or logging off gives "".
        return isLogEnabled() && !TextUtils.isEmpty(emailAddress) ? AccountUtils.parseDomain(emailAddress) + emailAddress.hashCode() : "";
    }
    
    public static void enableLogging() {
        forceEnableLogging();
    }
    
    private static void forceEnableLogging() {
        // This is the only assignment to logEnabled in the class; the confirmation line goes
        // straight to Log.d and never reaches the factory.
        logEnabled = true;
        Log.d("Email", "LogUtils, sIsLogOn = " + logEnabled + " ; Version = 16004006");
    }
    
    public static int verbose(String tag, String format, Object... args) {
        dispatchLog(2, tag, null, format, args);
        // Unlike the other level methods, the format always goes through String.format, so a
        // literal % in a message without arguments must be written as %%.
        return isLogEnabled() ? Log.v("Email-" + tag, String.format(format, args)) : 0;
    }
    
    public static int warn(String tag, String format, Object... args) {
        dispatchLog(5, tag, null, format, args);
        if (isLogEnabled()) {
            return args != null && args.length != 0 ? Log.w("Email-" + tag, String.format(format, args)) : Log.w("Email-" + tag, format);
        } else {
            return 0;
        }
    }
    
    public static int warnThrowable(String tag, Throwable throwable, String format, Object... args) {
        dispatchLog(5, tag, throwable, format, args);
        if (isLogEnabled()) {
            return args != null && args.length != 0 ? Log.w("Email-" + tag, String.format(format, args), throwable) : Log.w("Email-" + tag, format, throwable);
        } else {
            return 0;
        }
    }
    
    /**
     * Starts true, so logcat output is on from class load; forceEnableLogging is the only code
     * here that assigns it.
     */
    @VisibleForTesting
    private static boolean logEnabled = true;
    /**
     * Null until setLogging(true); dispatchLog checks it on every call, and setLogging stops it
     * before replacing it.
     */
    @VisibleForTesting
    private static LogFactory logFactory;
}
