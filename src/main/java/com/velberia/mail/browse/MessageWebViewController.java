/*
 * Builds the HTML shown in the message web view by filling $key$ marks in a template read from an
 * app asset. The template is loaded once and gets its showimage, admail, tableFix and scale marks
 * from the instance that first loads it. It is then cached in a static field shared by every
 * instance. Each getHtmlContent call adds darkMode, the mail body, contentWidth and pageWidth,
 * after wrapping the body's tables in div elements.
 */
package com.velberia.mail.browse;

import android.content.Context;

import com.android.emailcommon.utility.Utility;
import com.velberia.mail.utils.Utils;

import java.io.InputStream;

public class MessageWebViewController {

    private static final String TABLE_LAYOUT_FIXED = "table-layout:fixed;";
    /**
     * Package-visible settings; the first four are written into the template only when it is first
     * loaded and cached.
     */
    boolean adMail = false;
    boolean tableFix = false;
    boolean showImage = true;
    boolean darkMode = false;
    float scale = 1.0f;
    int contentWidth = 360;
    int pageWidth = 360;
    private static String templateString;

    public MessageWebViewController(float scale, int contentWidth, int pageWidth) {
        this.scale =  scale;
        this.contentWidth = contentWidth;
        this.pageWidth = pageWidth;
        this.darkMode = Utils.isDarkMode();
    }

    /**
     * Replaces every occurrence of $key$ with value; null text is treated as empty.
     */
    private String replaceHtmlMark(String text, String key, String value) {
        String newText = text == null ? "" : text;
        newText = newText.replace("$" + key + "$", value);
        return newText;
    }

    private String getHtmlTemplate(Context context) {
        // The template is reloaded while the cache is null or empty. On any failure an empty
        // string is returned without caching, so the next call tries again.
        if (templateString == null || templateString.equals("")) {
            try {
                InputStream inputStream = context.getResources().getAssets().open("ksMailTemplate.html");
                String template = Utility.readInputStream(inputStream, "UTF-8");
                inputStream.close();
                // The values of this instance are baked into the shared cache, so later instances
                // with another scale still get the first one.
                templateString = ReplacePrefix(template);
            } catch (Exception e) {
                return "";
            }
        }
        return templateString;
    }


    public String ReplacePrefix(String templateString) {
        String newText = templateString;
        newText = replaceHtmlMark(newText, "showimage", showImage ? "true" : "false");
        newText = replaceHtmlMark(newText, "admail", adMail ? "true" : "false");
        newText = replaceHtmlMark(newText, "tableFix", tableFix ? "true" : "false");
        newText = replaceHtmlMark(newText, "scale", String.valueOf(scale));
        return newText;
    }


    /**
     * 获取最终的显示用html内容
     * * */
    public String getHtmlContent(Context context, String mailContent, boolean adMail) {
        String mHtmlTemplate = getHtmlTemplate(context);
        // $0 keeps the whole match, so "<TABLE border=1>" becomes "<div class='kmTableArea'><TABLE
        // border=1>"; the closing pattern below adds a matching </div>.
        mailContent = mailContent.replaceAll("(?i)<table([> ])", "<div class='kmTableArea'>$0");
        mailContent = mailContent.replaceAll("(?i)<\\/table>", "</table></div>");
            // Removes every exact, case-sensitive "table-layout:fixed;" from the body.
            if(mailContent.contains(TABLE_LAYOUT_FIXED))
            {
                mailContent = mailContent.replace(TABLE_LAYOUT_FIXED,"");
            }
        String htmlContent = replaceHtmlMark(mHtmlTemplate, "darkMode", darkMode ? "true" : "false");
        // The body is inserted before contentWidth and pageWidth are filled, so those marks are
        // also replaced if they appear inside the mail body.
        htmlContent = replaceHtmlMark(htmlContent, "content", mailContent);
        htmlContent = replaceHtmlMark(htmlContent, "contentWidth", String.valueOf(contentWidth));
        htmlContent = replaceHtmlMark(htmlContent, "pageWidth", String.valueOf(pageWidth));
        // The adMail parameter, not the field, controls this step; $1 keeps the character after
        // the class attribute, and the matched div gets display:none.
        if (adMail) {
            htmlContent = htmlContent.replaceAll("(?i)<div class=\"netease-attDown\"([> ])", "<div style=\"display:none;\"$1");
        }
        return htmlContent;
    }

}
