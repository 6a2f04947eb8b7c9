/*
 * Stores and restores HTML signatures that contain inline images for one account. saveSignature
 * finds each non-http img src in the HTML and copies that content into a per-account directory
 * under the app's databases folder. It records the copied file names as an '@'-joined list in the
 * account preferences, then writes the signature to the account with each copied path turned into
 * a 'cid:' reference. getImageSignatureWithLocalPath reverses that swap from the stored name list,
 * and updateInlineAttFromSignature rebuilds attachments for names whose local URI still appears in
 * given content. The name list and the on-disk path layout are the shared state, so the paths
 * built in saveSignatureImagAttToLocal and getImgAttLocalPath must stay identical.
 */
package com.huawei.email.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Attachment;
import com.android.email.utils.MimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichSignatureHelper {
    private static final String TAG = "RichSignatureHelper";

    /**
     * Prefix of every copied image file; the stored name list and the cid references are this
     * prefix plus a millisecond stamp, e.g. com_android_email_Account_signature_12345 for the file
     * com_android_email_Account_signature_12345.jpg.
     */
    private static final String ATT_SIGNATURE_INLINE = "com_android_email_Account_signature_";

    // Regex that finds the body in html
    private static final Pattern BODY_PATTERN = Pattern.compile("(?:<\\s*body[^>]*>)(.*)(?:<\\s*/\\s*body\\s*>)",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    // Regex that gets image in html which origin file exiting
    private static final Pattern IMG_IN_BODY = Pattern.compile("<img\\s+.*src\\s*=\\s*\"([^\"]+)\".*>",
            Pattern.CASE_INSENSITIVE);

    // Get path in signature
    private static final Pattern SRC_IN_IMG = Pattern.compile("(src\\s*)=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

    /**
     * Copies the content behind attPath, any URI the content resolver can open, into a new
     * uniquely named .jpg in the account's directory and returns its absolute path. Empty input, a
     * null context, a failed mkdirs, IOException or SecurityException all give an empty string.
     */
    private static String saveSignatureImagAttToLocal(Context context, long accountId, String attPath) {
        String signatureImgPath = "";
        if (TextUtils.isEmpty(attPath) || context == null) {
            LogUtils.w(TAG, "saveSignatureImagAtt--> attPath is null or context == null direct return");
            return signatureImgPath;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            Uri attUriPath = Uri.parse(attPath);
            is = context.getContentResolver().openInputStream(attUriPath);

            // Per-account directory; deleteAllSignatrueImageAtt removes this same directory.
            File newFile = new File("/data/data/com.android.email/databases/" + accountId);

            LogUtils.i(TAG, "newFile.exists(): " + newFile.exists() + " newFile.isDirectory(): "
                    + newFile.isDirectory());

            // If a plain file already has this name, mkdirs returns false because the path exists,
            // so the copy is abandoned.
            if (!newFile.exists() || !newFile.isDirectory()) {
                boolean success = newFile.mkdirs();
                if (!success) {
                    LogUtils.i(TAG, "mkdirs failed");
                    return "";
                } else {
                    LogUtils.i(TAG, "mkdirs success");
                }
            }
            String fileName;
            long stamp = System.currentTimeMillis();
            // Starts from the current time and bumps the stamp until no file has the name, so two
            // images saved in the same millisecond become ..._12345.jpg and ..._12346.jpg.
            do {
                fileName = "/data/data/com.android.email/databases/" + accountId + "/" + ATT_SIGNATURE_INLINE
                        + stamp++ + ".jpg";
            } while (new File(fileName).exists());

            // The name ends in .jpg whatever the source type, which getSignatrueAttName depends on
            // to cut out the name.
            os = new FileOutputStream(fileName);
            byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = is.read(buffer))) {
                os.write(buffer, 0, n);
            }
            // Set only after the whole stream is copied, so an exception during the copy leaves
            // the empty result.
            signatureImgPath = fileName;
        } catch (IOException e) {
            LogUtils.w(TAG, "saveSignatureImagAttToLocal-->IOException");
        } catch (SecurityException e) {
            LogUtils.w(TAG, "saveSignatureImagAttToLocal-->SecurityException");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "saveSignatureImagAttToLocal(is.close())-->IOException");
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "saveSignatureImagAttToLocal(os.close())-->IOException");
                }
            }
        }
        return signatureImgPath;
    }

    /**
     * Returns the text between the first opening body tag and the last closing one, because the
     * group is greedy and DOTALL lets it span lines; with no match the whole input comes back
     * unchanged.
     */
    private static String getHtmlInBody(String html) {
        Matcher match = BODY_PATTERN.matcher(html);
        if (match.find()) {
            return match.group(1);
        } else {
            return html;
        }
    }

    /**
     * Null or empty input returns an empty string before the matcher is reached.
     */
    public static String getSignatureContent(String html) {
        if (TextUtils.isEmpty(html)) {
            LogUtils.w(TAG, "getSignatureContent-->html is empty direct return");
            return "";
        }

        String signatureContent = getHtmlInBody(html);

        return signatureContent;
    }

    /**
     * Images are copied first, then the name list goes to preferences, then the rewritten
     * signature is stored. An empty html is stored as an empty signature while the previously
     * saved name list is left in place.
     */
    public static void saveSignature(Context context, Account account, String html) {
        if (context == null || account == null) {
            LogUtils.w(TAG, "saveSignatureTemplate-->context == null or account == null direct return ");
            return;
        }
        if (TextUtils.isEmpty(html)) {
            LogUtils.w(TAG, "saveSignatureTemplate-->html is empty");
            html = "";
        }
        Map<String, String> pathMap = new HashMap<String, String>();
        Matcher imgMatcher = IMG_IN_BODY.matcher(html);
        ArrayList<String> attachmentList = new ArrayList<String>();
        
        long accountId = account.mId;

        // IMG_IN_BODY has greedy wildcards and no DOTALL, so one match can cover several img tags
        // on a line; the inner SRC_IN_IMG loop picks up every src inside that span.
        while (imgMatcher.find()) {
            Matcher srcMatcher = SRC_IN_IMG.matcher(imgMatcher.group());
            while (srcMatcher.find()) {
                String originPath = srcMatcher.group(2);
                // Sources starting with http in any case stay as remote links; everything else is
                // treated as a URI to copy locally.
                if (!originPath.toLowerCase().startsWith("http")) {
                    String savedPath = saveSignatureImagAttToLocal(context, accountId, originPath);
                    // Skip images that could not be copied to local storage
                    if (TextUtils.isEmpty(savedPath)) {
                        continue;
                    }
                    String localpath = "file://" + savedPath;
                    pathMap.put(originPath, localpath);
                    attachmentList.add(localpath);
                }
            }
        }
        saveSignatureAttListToXml(context, account, attachmentList);

        // the final signature is modify depending on the scenario, for example: use pic's local path
        String signature = html;

        // Each original src is replaced throughout the html by its local URI, so the DB step can
        // then turn those URIs into cid references.
        for (String key : pathMap.keySet()) {
            signature = signature.replace(key, pathMap.get(key));
        }
        saveSignatureContentToDB(context, account, signature, attachmentList);
    }

    private static void saveSignatureAttListToXml(Context context, Account account,
            ArrayList<String> attachmentList) {
        if (attachmentList == null || attachmentList.size() == 0) {
            LogUtils.w(TAG, "saveSignatureAttListToXml--> attachmentList is null direct return");
            return;
        }

        String attlistString = "";
        for (int i = 0, size = attachmentList.size(); i < size; i++) {
            String s = attachmentList.get(i);
            String attName = getSignatrueAttName(s);
            attlistString = attlistString + "@" + attName;
        }

        AccountPreferences accountPreferences = AccountPreferences.get(context, account.getEmailAddress());

        LogUtils.d(TAG, "setSignatureInlineImageKey->attlistString: " + attlistString);
        accountPreferences.setSignatureInlineImageKey(attlistString);

    }

    /**
     * Strips the directory and the extension: .../7/com_android_email_Account_signature_12345.jpg
     * gives com_android_email_Account_signature_12345. The path needs .jpg after its last slash.
     */
    private static String getSignatrueAttName(String filePath) {
        int end = filePath.indexOf(".jpg");
        int start = filePath.lastIndexOf("/");
        return filePath.substring(start + 1, end);
    }

    private static void saveSignatureContentToDB(Context context, Account account, String signature,
            ArrayList<String> attachmentList) {

        // Each local URI becomes cid:<name>, so the stored signature holds cid references instead
        // of file paths for the copied images.
        for (int i = 0, size = attachmentList.size(); i < size; i++) {
            String s = attachmentList.get(i);
            String attName = getSignatrueAttName(s);
            String cidReference = "cid:" + attName;
            signature = signature.replace(s, cidReference);
        }

        LogUtils.d(TAG, "saveSignatureContentToXml->signature: " + signature);

        ContentValues cv = new ContentValues();

        cv.put("signature", signature);

        // Only the signature column is put in the values passed to the account's update call.
        account.update(context, cv);
    }

    public static String getImageSignatureWithLocalPath(Context context, Account account) {
        String imageSignature;
        if (context == null || account == null) {
            LogUtils.w(TAG, "getImageSignatureWithLocalPath->content == null or account == null,direct return");
            return "";
        }

        imageSignature = account.getSignature();

        if (TextUtils.isEmpty(imageSignature)) {
            LogUtils.w(TAG, "getImageSignatureWithLocalPath->imageSignature is empty,direct return");
            return "";
        }
        LogUtils.d(TAG, "getImageSignatureWithLocalPath->imageSignature: " + imageSignature);
        AccountPreferences accountPreferences = AccountPreferences.get(context, account.getEmailAddress());

        String attlistString = accountPreferences.getSignatureInlineImageKey();

        // The leading '@' makes the first element empty, which the isEmpty check below skips.
        String[] atts = attlistString.split("@");

        long accountId = account.mId;

        for (int i = 0, size = atts.length; i < size; i++) {
            String s = atts[i];
            if (!TextUtils.isEmpty(s)) {
                String orgin = "cid:" + s;

                String target = getImgAttLocalPath(s, accountId);

                imageSignature = imageSignature.replace(orgin, target);
            }

        }

        return imageSignature;
    }

    public static void updateInlineAttFromSignature(Context context, Account account,
            ArrayList<EmailContent.Attachment> attachments, String signatureContent) {

        if (context == null || account == null || attachments == null) {
            LogUtils
                    .w(TAG,
                            "updateInlineAttFromSignature--->context == null or account == null "
                                    + "or attachments == null direturn return");
            return;
        }
        if (TextUtils.isEmpty(signatureContent)) {
            LogUtils.w(TAG, "updateInlineAttFromSignature--->signatureContent is empty");
            signatureContent = "";
        }
        LogUtils.d(TAG, "updateInlineAttFromSignature->account.getSignature: " + account.getSignature()
                + " signatureContent: " + signatureContent);

        attachments.clear();
        AccountPreferences accountPreferences = AccountPreferences.get(context, account.getEmailAddress());

        String attList = accountPreferences.getSignatureInlineImageKey();

        LogUtils.d(TAG, "updateInlineAttFromSignature->getSignatureInlineImageKey: " + attList);
        String[] atts = attList.split("@");

        for (int i = 0, size = atts.length; i < size; i++) {
            String s = atts[i];
            // Computed before the emptiness check; for the empty first element the path ends in
            // '/.jpg', and the !isEmpty(s) test keeps it out.
            String attPath = getImgAttLocalPath(s, account.mId);
            if (!TextUtils.isEmpty(s) && signatureContent.contains(attPath)) {
                Uri uri = Uri.parse(attPath);
                EmailContent.Attachment att = loadSignatureImageAttachmentInfo(context, uri);
                attachments.add(att);
            }

        }
    }

    /**
     * Builds an attachment already marked as saved from a URI. The name comes from
     * Utility.getContentFileName, the size from the file for file URIs, and the MIME type from the
     * resolver or, if that is empty, from the name's extension. Null input, or a SecurityException
     * while reading the name or size, returns null.
     */
    public static EmailContent.Attachment loadSignatureImageAttachmentInfo(Context context, Uri uri) {
        if (context == null || uri == null) {
            LogUtils.w(TAG, "loadSignatureImageAttachmentInfo->context == null or uri == null direct return");
            return null;
        }
        String name;
        String contentType = null;
        long size;
        try {
            name = Utility.getContentFileName(context, uri);
            size = getSignatureImageFileSizeFromUri(uri);
        } catch (SecurityException e) {
            // If we don't have permission to access the attachment, return null.
            LogUtils.w(TAG, "loadSignatureImageAttachmentInfo->happen SecurityException");
            return null;
        }

        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.mFileName = name;
        attachment.mContentUri = uri.toString();
        try {
            // The resolver may throw IllegalArgumentException for this URI; it is logged and the
            // type falls back to the file-name lookup below.
            contentType = context.getContentResolver().getType(uri);
        } catch (IllegalArgumentException exc) {
            LogUtils.w(TAG, "loadAttachmentInfo-> " + exc.getMessage());
        }
        if (TextUtils.isEmpty(contentType) && !TextUtils.isEmpty(name)) {
            contentType = MimeType.resolveMimeType(name, "");
        }
        attachment.mMimeType = contentType;
        // The content id is the name up to its first dot, matching the cid:<name> references
        // written by saveSignatureContentToDB for names like
        // com_android_email_Account_signature_12345.jpg.
        attachment.mContentId = name.substring(0, name.indexOf("."));
        attachment.mUiState = Attachment.STATE_SAVED;

        // Size is narrowed to int; a non-file URI gives 0 here, and downloaded size is set equal
        // to it since the file is already local.
        attachment.mSize = (int) size;
        attachment.mUiDownloadedSize = (int) size;
        attachment.mUiDestination = 0;
        return attachment;
    }

    /**
     * Only file URIs are measured, through File.length, which gives 0 for a missing file; any
     * other scheme yields 0.
     */
    private static long getSignatureImageFileSizeFromUri(Uri uri) {
        long size = 0;
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            if (path != null) {
                File file = new File(path);
                size = file.length();
            }
        }
        return size;
    }

    private static String getImgAttLocalPath(String attname, long accountId) {
        String attPath = "file://" + "/data/data/com.android.email/databases/" + accountId + "/" + attname + ".jpg";
        return attPath;
    }

    /**
     * Deletes every entry directly in the account's image directory, then the directory itself.
     * Failures are only logged, and nothing happens if the directory is absent.
     */
    public static void deleteAllSignatrueImageAtt(long accountId) {

        String signatrueImageAttDirectory = "/data/data/com.android.email/databases/" + accountId + "/";

        File directory = new File(signatrueImageAttDirectory);

        if (directory.exists() && directory.isDirectory()) {
            LogUtils.w(TAG, "deleteAllSignatrueImageAtt->  delete AllSignatrueImageAtt(begin) , accountId = "
                    + accountId);

            File[] files = directory.listFiles();
            // listFiles returns null on an I/O error, in which case nothing is deleted and the
            // directory stays.
            if (files == null) {
                return;
            }

            for (File file : files) {
                boolean result = file.delete();
                if (!result) {
                    LogUtils.e(TAG, "deleteAllSignatrueImageAtt-->Failed to delete attachment file ");
                }
            }

            if (!directory.delete()) {
                LogUtils.w(TAG, "deleteAllSignatrueImageAtt-->Failed to delete account directory");
            }

            LogUtils.w(TAG, "deleteAllSignatrueImageAtt->  delete AllSignatrueImageAtt(end) , accountId = " + accountId);
        }
    }

    /**
     * Same body extraction as getSignatureContent: empty input gives an empty string, otherwise
     * the inner body HTML, or the whole input if no body tags match.
     */
    public static String getHtmlContentWithDeleteUselessContent(String html) {
        if (TextUtils.isEmpty(html)) {
            LogUtils.w(TAG, "getHtmlContentWithoutBody-->html is empty");
            return "";
        }

        String bodyContent = getHtmlInBody(html);
        return bodyContent;

    }

}
