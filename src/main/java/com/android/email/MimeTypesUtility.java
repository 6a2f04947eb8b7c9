/*
 * Maps a file name to an attachment icon drawable. The extension is cut from the name, looked up
 * in a map loaded once from an XML resource, and built into a drawable uri string. That string is
 * then resolved to a resource id by name. A name with no map entry gets the default attachment
 * icon.
 */
package com.android.email;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import com.android.emailcommon.utility.LogHelper;

import java.util.HashMap;

public class MimeTypesUtility {

    /**
     * Shared by all callers; it stays null until the first lookup fills it, and is then reused for
     * the life of the process even if loading stopped early.
     */
    static HashMap<String, String> mMimeTypes = null;

    /**
     * Example: "Scan.PDF" gives ".pdf"; if the map holds an icon name for ".pdf", the result is
     * that drawable's id, otherwise ic_attachment_holo_light. A mapped name that matches no
     * drawable yields 0.
     */
    public static int getFileIconResourceId(Context context, String fileName) {

        String extension = getExtension(fileName);
        String fileIconUrl = getFileIconUrl(context,extension);
        int resource_id = R.drawable.ic_attachment_holo_light;


        if (null != fileIconUrl) {
            Uri uri = Uri.parse(fileIconUrl);
            resource_id = resourceFromUri(context, uri);
        }

        return resource_id;
    }

    /**
     * Returns the text from the last dot, lowercased and with the dot kept, so "a.tar.gz" gives
     * ".gz"; null input gives an empty string, while a name without a dot gives null.
     */
    public static String getExtension(String fileName) {

        if (null == fileName) {
            return ""; /* no extension */
        }

        int pos = fileName.lastIndexOf('.');

        if (pos == -1) {
            return null; /* no extension */
        }

        String extension = fileName.substring(pos);

        return extension.toLowerCase();
    }

    public static int resourceFromUri(Context context, Uri uri) {
        return context.getResources().getIdentifier(uri.getLastPathSegment(),
                uri.getScheme(), uri.getAuthority());
    }


    private static String getFileIconUrl(Context context, String extension){

        if (mMimeTypes == null){
            mMimeTypes = new HashMap<String, String>();
            getAllProvider(context, mMimeTypes, R.xml.mime_types_map);
        }

        String fileIconUrl = null;
        String scheme = "drawable://com.android.email/";

        // Keys are compared exactly as given, so an entry matches only when the XML stores the
        // extension in lowercase with its leading dot.
        if(mMimeTypes.containsKey(extension)){
            fileIconUrl = scheme + mMimeTypes.get(extension);
        }

        return fileIconUrl;
    }

    /**
     * Each type_item start tag records an extension and an icon, and the matching end tag stores
     * the pair when an extension was read, then clears both. A repeated extension overwrites the
     * earlier icon, and a parse error is logged while entries already added are kept.
     */
    private static void getAllProvider(Context context, HashMap<String,String> mimetypes, int root){
        int eventType;
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(root);

            String extension = null;
            String icon = null;

            while ((eventType = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG && "type_item".equals(parser.getName())) {
                        extension    = getXmlAttribute(context, parser, "extension");
                        icon  = getXmlAttribute(context, parser, "icon");
                    }
                else if (eventType == XmlResourceParser.END_TAG && "type_item".equals(parser.getName()) && extension != null) {
                         mimetypes.put(extension,icon);
                         extension = null;
                         icon = null;
                    }
                }
            }
        catch (Exception e) {
            LogHelper.e("Email",
                        "Error while trying to load all provider settings.", e);
        }
        finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * A resource-reference attribute is resolved to its string; any other attribute is returned
     * raw, or null when it is absent.
     */
    private static String getXmlAttribute(Context context, XmlResourceParser xml, String name) {
        int resId = xml.getAttributeResourceValue(null, name, 0);
        if (resId == 0) {
            return xml.getAttributeValue(null, name);
        } else {
            return context.getString(resId);
        }
    }
}
