/*
 * Sends every log call to each registered printer adapter: each level method, and the collection,
 * JSON and XML helpers, walks the adapter list and makes the same call on each one. Adapters are
 * added with addLoggerPrinterAdapter and released with clearLoggerPrinterAdapter, which stops each
 * adapter before emptying the list. With no adapter registered, every call does nothing. Tagged
 * overloads first call tag on the adapter, which holds the tag for the next log call made on that
 * adapter from the same thread, and then make that call at once. The adapter list is the only
 * shared state.
 */
package com.velberia.log;

import com.velberia.log.adapter.LoggerPrinterAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

public class LogFactory {

    /**
     * Each loop iterates over a snapshot taken when it starts, so an adapter added, or a clear
     * made, during a call takes effect only from the next call, and no
     * ConcurrentModificationException is thrown. The list accepts null and duplicates, which is
     * why every loop checks for null; an adapter added twice gets every message twice.
     */
    private static CopyOnWriteArrayList<LoggerPrinterAdapter> sNowPrintAdapterList = new CopyOnWriteArrayList<>();

    public static void addLoggerPrinterAdapter(LoggerPrinterAdapter loggerPrinterAdapter) {
        sNowPrintAdapterList.add(loggerPrinterAdapter);
    }

    /**
     * Stops every adapter before dropping it. For the disk adapter this quits its writer thread's
     * looper, so a disk adapter re-added after a clear would post to a stopped looper.
     */
    public static void clearLoggerPrinterAdapter() {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.stopSelf();
            }
        }
        sNowPrintAdapterList.clear();
    }

    /**
     * The adapter stores the tag, and the d call chained on the same adapter takes it. A null tag
     * sets nothing, so the message goes out untagged, and the disk adapter then writes its own tag
     * alone.
     */
    public static void d(String tag, Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).d(throwable, message, args);
            }
        }
    }

    /**
     * The adapter formats with String.format only when args is non-empty, so a message with no
     * arguments may hold a '%' freely.
     */
    public static void d(Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.d(throwable, message, args);
            }
        }
    }

    /**
     * Tagged debug message with no throwable; the tag is stored and then taken by the d call
     * chained on the same adapter.
     */
    public static void d(String tag, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).d(message, args);
            }
        }
    }

    public static void d(String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.d(message, args);
            }
        }
    }


    /**
     * Error calls log at Log.ERROR. When a throwable is given, the adapter appends its stack trace
     * to the message after " : ".
     */
    public static void e(String tag, Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).e(throwable, message, args);
            }
        }
    }

    /**
     * Passing null as the throwable resolves to the adapter's Throwable overload of e, so only the
     * message is written.
     */
    public static void e(String tag, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).e(null, message, args);
            }
        }
    }

    public static void e(String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.e(null, message, args);
            }
        }
    }

    /**
     * Untagged error with a throwable; the adapter uses no tag unless one is still pending on this
     * thread.
     */
    public static void e(Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.e(throwable, message, args);
            }
        }
    }
    /**
     * Info calls log at Log.INFO, the lowest level the Android console adapter passes on. Info and
     * above therefore reach both adapters, while d and v reach only adapters without that filter.
     */
    public static void i(String tag, Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).i(throwable, message, args);
            }
        }
    }
    public static void i(Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.i(throwable, message, args);
            }
        }
    }
    public static void i(String tag, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).i(message, args);
            }
        }
    }
    public static void i(String message, Object... args){
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.i(message, args);
            }
        }
    }
    /**
     * Verbose calls log at Log.VERBOSE, the lowest priority.
     */
    public static void v(String tag, Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).v(throwable, message, args);
            }
        }
    }
    public static void v(String tag, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).v(message, args);
            }
        }
    }

    public static void v(String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.v(message, args);
            }
        }
    }

    /**
     * Warn calls log at Log.WARN; the tag and throwable overloads follow the same pattern as the
     * other levels.
     */
    public static void w(String tag, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).w(message, args);
            }
        }
    }


    public static void w(String tag, Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).w(throwable, message, args);
            }
        }
    }

    public static void w(Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.w(throwable, message, args);
            }
        }
    }

    public static void w(String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.w(message, args);
            }
        }
    }

    /**
     * wtf calls log at Log.ASSERT, the highest priority.
     */
    public static void wtf(String tag, Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).wtf(throwable, message, args);
            }
        }
    }

    public static void wtf(Throwable throwable, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.wtf(throwable, message, args);
            }
        }
    }

    public static void wtf(String tag, String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).wtf(message, args);
            }
        }
    }

    public static void wtf(String message, Object... args) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.wtf(message, args);
            }
        }
    }

    /**
     * The adapter turns the object into text with LogUtility.toString and writes it at debug
     * level.
     */
    public static void collection(Object collection) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.collection(collection);
            }
        }
    }

    /**
     * Sets the tag first; the debug call made inside the adapter's collection method then takes
     * it.
     */
    public static void collection(String tag,Object collection) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).collection(collection);
            }
        }
    }

    /**
     * The adapter trims the JSON and pretty-prints it with a two-space indent at debug level. Text
     * that is neither an object nor an array, or that fails to parse, logs "Invalid Json" at error
     * level instead; either path takes the tag.
     */
    public static void json(String tag,String json) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).json(json);
            }
        }
    }

    public static void json(String json) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.json(json);
            }
        }
    }

    /**
     * The adapter re-indents the XML by two spaces and writes it at debug level. A transform
     * failure logs "Invalid xml" at error level instead.
     */
    public static void xml(String tag,String xml) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.tag(tag).xml(xml);
            }
        }
    }

    /**
     * Empty or null input logs a debug notice instead of failing.
     */
    public static void xml(String xml) {
        for (LoggerPrinterAdapter loggerPrinterAdapter : sNowPrintAdapterList) {
            if (loggerPrinterAdapter != null) {
                loggerPrinterAdapter.xml(xml);
            }
        }
    }

}
