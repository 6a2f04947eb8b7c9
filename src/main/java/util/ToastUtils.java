package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class ToastUtils {
    /** The screen the toasts are shown on, held weakly so that it can go. */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    /** The toasts show on this screen from now on. */
    public static void attach(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    /** The platform uri of the WPS SDK's uri. */
    public static android.net.Uri toUri(com.email.sdk.customUtil.sdk.Uri2 uri) {
        return uri == null ? null : android.net.Uri.parse(uri.toString());
    }

    /** Shows the text for the duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void showToast(String text, int duration) {
        com.velberia.emailcommon.utility.Utility.showToast(text, duration);
    }

    /** Whether the failure is the system's web view failing (none installed, or its package not loading). */
    public static boolean isWebViewError(Context context, Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (t.getClass().getName().contains("WebView") || (message != null && message.contains("WebView"))) {
                return true;
            }
        }
        return false;
    }

    /** Shows or hides the screen's view of the id (View.VISIBLE, INVISIBLE or GONE); none there, nothing changes. */
    public static void setViewVisibility(Activity activity, int id, int visibility) {
        View view = activity == null ? null : activity.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void showToastRes(int resId) {
        com.velberia.emailcommon.utility.Utility.showToast(resId);
    }

    /** Shows the text of the string resource for the duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void show(int resId, int duration) {
        com.velberia.emailcommon.utility.Utility.showToast(resId, duration);
    }

    /**
     * The message's body as its page shows it: the HTML body (else the text one, escaped) in the mail template,
     * laid out for a page this wide (dp); an advertisement's download block hidden.
     */
    /**
     * An Exchange account on protocol 2.5, which has no ItemOperations: its attachments come only with the whole
     * message, so a missing one means the message is fetched again.
     */
    public static boolean isEasIncompatible(com.email.sdk.provider.Account2 account) {
        return account != null && "eas".equals(account.getProtocol()) && "2.5".equals(account.getProtocolVersion());
    }

    public static String buildMessageBody(com.email.sdk.mail.providers.Message message, boolean adMail, int pageWidth) {
        String body = message.getHtmlBody();
        if (android.text.TextUtils.isEmpty(body)) {
            body = android.text.TextUtils.htmlEncode(message.getBody()).replace("\n", "<br>");
        }
        return new com.velberia.mail.browse.MessageWebViewController(1.0f, pageWidth, pageWidth)
                .getHtmlContent(com.velberia.email.EmailApplication.getInstance(), body, adMail);
    }

    /** A search bar's field in the bar's style: its hint in the search hint colour. */
    public static void applySearchFieldStyle(android.content.res.Resources resources, android.widget.EditText field) {
        field.setHintTextColor(resources.getColor(com.android.email.R.color.search_hint_text_light, null));
    }

    public static boolean isLayoutRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The platform uris of a list of uris (platform ones, or the WPS SDK's). */
    public static java.util.List<android.net.Uri> toUriList(java.util.List<?> uris) {
        java.util.List<android.net.Uri> result = new java.util.ArrayList<>();
        for (Object uri : uris) {
            result.add(uri instanceof com.email.sdk.customUtil.sdk.Uri2
                    ? toUri((com.email.sdk.customUtil.sdk.Uri2) uri) : (android.net.Uri) uri);
        }
        return result;
    }

    /** Gives a list's search field the text colour of the list's search header (list_switch_color). */
    public static void applySearchStyle(android.content.res.Resources resources, android.widget.EditText editText) {
        if (editText != null) {
            editText.setTextColor(resources.getColor(com.android.email.R.color.list_switch_color, null));
        }
    }

    /** The text as one segment of a uri path (encoded). */
    public static String toUriPart(String text) {
        return android.net.Uri.encode(text);
    }

    /** Runs the script ("javascript:...") in the page the web view shows. */
    public static void loadJavascript(android.webkit.WebView view, String script) {
        if (view != null) {
            view.loadUrl(script);
        }
    }

    private static android.content.SharedPreferences widthPrefs(Context context) {
        return context.getSharedPreferences("reading_pane_width", Context.MODE_PRIVATE);
    }

    /** The reading pane's measured width in pixels; 0 before it was measured. */
    public static int getViewWidth(Context context) {
        return getExpandWidth(context, false);
    }

    public static void saveViewWidth(Context context, int width) {
        saveExpandWidth(context, width, false);
    }

    /** The reading pane's measured width in pixels, expanded or not; 0 before it was measured so. */
    public static int getExpandWidth(Context context, boolean expanded) {
        return widthPrefs(context).getInt(expanded ? "expand_width" : "view_width", 0);
    }

    public static void saveExpandWidth(Context context, int width, boolean expanded) {
        widthPrefs(context).edit().putInt(expanded ? "expand_width" : "view_width", width).apply();
    }

    /**
     * Whether the reading pane keeps no neighbouring conversation loaded off screen: on a low-memory device,
     * where each page's web view costs too much.
     */
    public static boolean shouldSkipOffscreenPages(android.view.View view) {
        android.app.ActivityManager manager = view.getContext().getSystemService(android.app.ActivityManager.class);
        return manager != null && manager.isLowRamDevice();
    }
}
