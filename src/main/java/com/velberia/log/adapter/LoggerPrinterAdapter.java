/*
 * Base printer adapter that turns each level call into a single final log(priority, tag, message)
 * call; here that call does nothing, and the concrete adapters override it. A level method maps to
 * its android.util.Log priority and passes through log(priority, throwable, msg, args), which
 * takes the pending tag and formats the message. It then passes through log(priority, tag,
 * message, throwable), which adds the stack trace and replaces an empty message. The tag is the
 * only per-call state. JSON, XML and collection helpers pretty-print their input and log it at
 * debug level.
 */
package com.velberia.log.adapter;

import android.util.Log;

import com.velberia.log.utils.LogUtility;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggerPrinterAdapter implements PrinterAdapter {

    private static final int JSON_INDENT = 2;

    /**
     * The tag is held per thread, so a tag set on one thread cannot be taken by another thread's
     * message.
     */
    private final ThreadLocal<String> mLocalTag = new ThreadLocal<>();

    @Override
    public PrinterAdapter tag(String tag) {
        // A null tag leaves any pending tag in place.
        if (tag != null) {
            mLocalTag.set(tag);
        }
        return this;
    }

    @Override
    public void d(Throwable throwable, String message, Object... args) {
        log(Log.DEBUG, throwable, message, args);
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override public void e(String message, Object... args) {
        e(null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void w(Throwable throwable, String message, Object... args) {
        log(Log.WARN, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void i(Throwable throwable, String message, Object... args) {
        log(Log.INFO, throwable, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void v(Throwable throwable, String message, Object... args) {
        log(Log.VERBOSE, throwable, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void wtf(Throwable throwable, String message, Object... args) {
        log(Log.ASSERT, throwable, message, args);
    }

    @Override
    public void collection(Object collection) {
        // The collection's text is logged at debug level, and that call takes any pending tag.
        d(LogUtility.toString(collection));
    }


    @Override
    public void json(String json) {
        if (LogUtility.isEmpty(json)) {
            d("Empty/Null json content");
            return;
        }
        try {
            // The input is trimmed so that leading whitespace does not hide the '{' or '['. Any
            // other first character is reported as invalid without parsing.
            json = json.trim();
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                d(jsonObject.toString(JSON_INDENT));
                return;
            }
            if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                d(jsonArray.toString(JSON_INDENT));
                return;
            }
            e("Invalid Json");
        } catch (JSONException e) {
            e("Invalid Json");
        }
    }

    @Override
    public void xml(String xml) {
        if (LogUtility.isEmpty(xml)) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent amount reuses JSON_INDENT, so XML and JSON both indent by two spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(JSON_INDENT));
            transformer.transform(xmlInput, xmlOutput);
            // Splits the line after the first '>', the end of the XML declaration that the
            // transformer writes first by default.
            d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            e("Invalid xml");
        }
    }

    @Override
    public synchronized void log(int priority, String tag, String message, Throwable throwable) {

        // With both a message and a throwable, the stack trace follows the message after " : ".
        // With only a throwable, the stack trace becomes the whole message.
        if (throwable != null && message != null) {
            message += " : " + LogUtility.getStackTraceString(throwable);
        }

        if (throwable != null && message == null) {
            message = LogUtility.getStackTraceString(throwable);
        }

        // A message still null or empty at this point, such as d(null) with no throwable, becomes
        // a fixed placeholder, so subclasses never receive an empty message.
        if (LogUtility.isEmpty(message) ) {
            message = "Empty/NULL log message";
        }

        log(priority, tag, message);
    }

    @Override
    public synchronized void log(int priority, Throwable throwable, String msg, Object... args) {

        // getTag is called inside the synchronized method, so the tag is taken and the message is
        // built under the adapter's lock.
        log(priority, getTag(), createMessage(msg, args), throwable);
    }

    /**
     * Writes the final message; subclasses decide where it goes.
     *
     * @param priority logger level
     * @param tag      Explicit or inherited tag may be used.
     * @param message  message to be logged.
     */
    @Override
    public void log(int priority, String tag, String message){

    }

    private String getTag() {
        String tag = mLocalTag.get();
        if (tag != null) {
            // The tag is removed after one use, so the next untagged call on this thread gets no
            // tag rather than a stale one.
            mLocalTag.remove();
            return tag;
        }
        return null;
    }

    private String createMessage(String message, Object... args) {
        // The message is formatted only when arguments are given: d("100%") passes through
        // unchanged, while d("%d items", 3) gives "3 items".
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    @Override
    public void stopSelf() {
    }

    /* The interface's other names of the levels, as the short ones print them. */
    @Override
    public void verbose(String message, Object... args) {
        v(message, args);
    }

    @Override
    public void debug(String message, Object... args) {
        d(message, args);
    }

    @Override
    public void info(String message, Object... args) {
        i(message, args);
    }

    @Override
    public void warn(Throwable t, String message, Object... args) {
        // These forward the throwable as well; verbose, debug and info take none.
        w(t, message, args);
    }

    @Override
    public void error(Throwable t, String message, Object... args) {
        e(t, message, args);
    }

    @Override
    public void fatal(Throwable t, String message, Object... args) {
        wtf(t, message, args);
    }

    @Override
    public void json(String json, Object... args) {
        // When args are given, the input is formatted first and the result is then pretty-printed.
        json(args.length == 0 ? json : String.format(json, args));
    }

    @Override
    public void xml(String xml, Object... args) {
        xml(args.length == 0 ? xml : String.format(xml, args));
    }
}
