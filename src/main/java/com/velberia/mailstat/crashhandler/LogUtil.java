package com.velberia.mailstat.crashhandler;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static logging front end that writes under one fixed tag and builds each message by filling
 * every {} placeholder from the arguments in order. All levels are gated by the out flag, which
 * starts false, except e without a Throwable, which always logs.
 */
public final class LogUtil {
    private static String tag = "email-android-sdk";
    /**
     * Process-wide switch set through setOut; while it is false, every gated call returns without
     * formatting the message.
     */
    private static boolean out = false;

    public static void setOut(boolean out) {
        LogUtil.out = out;
    }

    public static void d(String message, Object... args) {
        if (out) {
            Log.d(tag, replace(message, args));
        }
    }

    public static void v(String message, Object... args) {
        if (out) {
            Log.v(tag, replace(message, args));
        }
    }

    public static void i(String message, Object... args) {
        if (out) {
            Log.i(tag, replace(message, args));
        }
    }

    public static void e(String message, Object... args) {
        Log.e(tag, replace(message, args));
    }

    public static void w(String message, Object... args) {
        if (out) {
            Log.w(tag, replace(message, args));
        }
    }

    public static void d(String message, Throwable e, Object... args) {
        if (out) {
            Log.d(tag, replace(message, args), e);
        }
    }

    public static void v(String message, Throwable e, Object... args) {
        if (out) {
            Log.v(tag, replace(message, args), e);
        }
    }

    public static void i(String message, Throwable e, Object... args) {
        if (out) {
            Log.i(tag, replace(message, args), e);
        }
    }

    public static void e(String message, Throwable e, Object... args) {
        if (out) {
            Log.e(tag, replace(message, args), e);
        }
    }

    public static void w(String message, Throwable e, Object... args) {
        if (out) {
            Log.w(tag, replace(message, args), e);
        }
    }

    /**
     * Example: "id {} at {}" with the single argument 7 becomes "id 7 at {}"; placeholders beyond
     * the argument count stay literal, and extra arguments are dropped.
     */
    private static String replace(String message, Object... args) {
        if (args != null && args.length != 0) {
            try {
                Matcher mat = Pattern.compile("\\{\\}").matcher(message);
                int index = 0;
                while (mat.find()) {
                    if (index < args.length) {
                        // quoteReplacement keeps $ and backslash in an argument literal; null
                        // arguments print as "null" through String.valueOf.
                        message = message.replaceFirst("\\{\\}", Matcher.quoteReplacement(
                                args[index] instanceof String ?
                                        (String) args[index] :
                                        String.valueOf(args[index])));
                    }
                    index++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return message;
    }
}
