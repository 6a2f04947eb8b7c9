/*
 * Binds this object into a WebView as a named script interface and queues script calls to run
 * there. The constructor registers the interface, turns on JavaScript and installs a client whose
 * page-finished callback starts the executer thread, so calls made before a page finishes wait in
 * its queue. Each call string passes from the executer thread to a WebViewHandler on the main
 * looper, which evaluates it. destroy2 detaches the client and interface, silences the handler and
 * interrupts the thread.
 */
package com.android.email.view;

import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WebViewInterface {
    private static char LINE_SEPARATOR     = (char)0x2028;
    private static char PARAGRAPH_SEPARATOR = (char)0x2029;
    /**
     * Matches CR, LF, the two separator characters and three percent-escaped sequences; every
     * match is deleted from string and char arguments before they are quoted.
     */
    private static Pattern invalidCharsPattern = Pattern.compile("\r|\n|%0A|%0d|%22|" + Character.toString(LINE_SEPARATOR) + "|" + Character.toString(PARAGRAPH_SEPARATOR));
    private static Pattern quotePattern = Pattern.compile("\"");

    protected WebView webView;
    protected String interfaceName;
    private JsCommandExecuter commandExecuter;
    private WebViewHandler handler;

    public WebViewInterface(final String interfaceName, final WebView webView) {
        this.interfaceName = interfaceName;
        this.webView = webView;

        commandExecuter = new JsCommandExecuter();
        handler = new WebViewHandler(Looper.getMainLooper(), this.webView);
        this.webView.addJavascriptInterface(this, this.interfaceName);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new CustomWebViewClient());
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            // Starts the executer when a page first finishes; while it is running, later page
            // loads leave it alone.
            if (commandExecuter != null && !commandExecuter.isAlive()) {
                commandExecuter.start();
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            onZoomChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return shouldOverrideUrl(webView, url);
        }
    }

    protected abstract void onZoomChanged(WebView webView, float oldScale,
            float newScale);

    public abstract boolean shouldOverrideUrl(WebView webView, final String url);

    public void destroy2() {
        webView.setWebViewClient(null);
        webView.removeJavascriptInterface(interfaceName);
        if (handler != null) {
            handler.release();
        }
        if (commandExecuter != null) {
            commandExecuter.interrupt();
        }
    }

    /**
     * Strings and chars are cleaned and double-quoted, and other values are appended with their
     * string form. For function f and the arguments a"b and 3, the queued string is
     * javascript:f("a'b",3). A null arguments array queues nothing, and a null element is appended
     * as null.
     */
    public void callJavascript(final String functionName,
            final Object... arguments) {

        if (commandExecuter != null && arguments != null) {
            final StringBuffer buffer = new StringBuffer();
            // pure string array char need to be verified
            for (Object obj : arguments) {
                if (buffer.length() > 0) {
                    buffer.append(',');
                }
                if (obj instanceof String || obj instanceof Character) {
                    String input = obj.toString();
                    Matcher m = invalidCharsPattern.matcher(input);
                    // Rescans after each pass because removing a match can join its neighbours
                    // into a new one: "%0%0AA" becomes "%0A" and is emptied on the next pass.
                    while(m.find()) {
                        input = m.replaceAll("");
                        m = invalidCharsPattern.matcher(input);
                    }
                    // Backslashes are doubled so they stay literal inside the quoted argument;
                    // double quotes are turned into single quotes rather than escaped.
                    input = input.replace("\\", "\\\\");
                    input = quotePattern.matcher(input).replaceAll("\'");
                    buffer.append( "\"" + input + "\"");
                } else {
                    buffer.append(obj);
                }
            }
            String toBePosted = "javascript:" + functionName + "(" + buffer
                    + ")";
            commandExecuter.enqueue(toBePosted);
        }
    }

    public void loadHtml(final String html) {
        handler.sendHtml(html);
    }

    @JavascriptInterface
    public void log(String tag, String msg) {
        Log.e(tag, msg);
    }

    public class JsCommandExecuter extends Thread {

        private LinkedBlockingQueue<String> commandQueue = new LinkedBlockingQueue<String>();
        public void enqueue(final String command) {
            try {
                // The queue is unbounded, so put does not wait for room; if the calling thread is
                // interrupted, every pending command is discarded.
                commandQueue.put(command);
            } catch (InterruptedException e) {
                commandQueue.clear();
            }
        }

        /**
         * Hands commands to the handler one at a time in queue order. take blocks while the queue
         * is empty; an interrupt there ends the loop, and whatever is still queued is cleared.
         */
        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    String script = commandQueue.take();
                    if (handler != null) {
                        handler.sendJavascript(script);
                    }
                }
            } catch (InterruptedException e) {
            } finally {
                commandQueue.clear();
            }
        }
    }
}
