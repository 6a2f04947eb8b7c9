/*
 * Helpers for deciding whether a file can be handed to an office app. isWpsInstalled checks
 * through PackageManager that the package named by WPS_PKG_NAME is present. isOfficeFile
 * lowercases the extension from getFileExtension and looks it up in a fixed list. MIME_TYPES maps
 * macro-enabled Office extensions to MIME types and is filled once in the static block.
 */
package com.android.email.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class WPSUtils {
    /**
     * Entries are lowercase and are compared exactly with the lowercased extension, so only the
     * file name decides, never the content.
     */
    private static final String OFFICE_EXTS[] = { "doc", "dot", "wps", "wpt", "docx", "dotx",
            "docm", "dotm", "rtf", "txt", "log", "lrc", "c", "cpp", "h", "asm", "s", "java", "asp",
            "bat", "bas", "prg", "cmd", "mht", "mhtm", "mhtml", "xls", "xlt", "et", "ett", "xlsx",
            "xltx", "csv", "xlsm", "xltm", "xlsb","xml", "ppt", "pptx", "pot", "potx", "pps",
            "ppsx", "dps", "dpt", "pptm", "potm", "ppsm", "pdf" };

    private static final String WPS_PKG_NAME = "cn.norvavio.moffice.lite.meizu";
    private static HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
    static{
        MIME_TYPES.put("docm", "application/vnd.msword.document.macroEnabled.12");
        MIME_TYPES.put("dotm", "application/vnd.msword.template.macroEnabled.12");
        MIME_TYPES.put("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12");
        MIME_TYPES.put("xltm", "application/vnd.msexcel.template.macroEnabled.12");
        MIME_TYPES.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12");
        MIME_TYPES.put("xlsb", "application/vnd.msexcel.sheet.binary.macroEnabled.12");
        MIME_TYPES.put("ppam", "application/vnd.mspowerpoint.addin.macroEnabled.12");
        MIME_TYPES.put("pptm", "application/vnd.mspowerpoint.presentation.macroEnabled.12");
        MIME_TYPES.put("potm", "application/vnd.mspowerpoint.template.macroEnabled.12");
        MIME_TYPES.put("ppsm", "application/vnd.mspowerpoint.slideshow.macroEnabled.12");
    }
    
    public static boolean isWpsInstalled(Context context) {
        boolean result = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // result false.
            context.getPackageManager().getPackageInfo(WPS_PKG_NAME, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        
        return result;
    }
    
    public static boolean isOfficeFile(String filePath) {
	   if (filePath == null) {
	       return false;
	   }
	   // getFileExtension returns "" rather than null, so lowercasing is safe; "REPORT.DOCX"
	   // yields "docx".
	   String extension = getFileExtension(filePath).toLowerCase();
	   if (TextUtils.isEmpty(extension)) {
	       return false;
	   }
	   for (String ext : OFFICE_EXTS) {
	       if (TextUtils.equals(ext, extension)) {
	           return true;
	       }
	   }
	   return false;
    }

    /**
     * The extension is the text after the last dot, but only if that dot comes after the last
     * separator and is not the final character. Examples: "a/b.txt" gives "txt", "dir.v2/readme"
     * gives "", "name." gives "". fileName must be non-null; isOfficeFile checks this before
     * calling.
     */
    public static String getFileExtension(String fileName) {
         int lastDot = fileName.lastIndexOf('.');
         int lastSep = fileName.lastIndexOf(File.separator);
         if (lastDot < lastSep) {
               return "";
         }
         int len = fileName.length();
         if (lastDot != -1 && lastDot != len - 1) {
                return fileName.substring(lastDot + 1, len);
         }
         return "";
    }
}
