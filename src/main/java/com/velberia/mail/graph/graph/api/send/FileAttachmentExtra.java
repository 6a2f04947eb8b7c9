/*
 * Local-source details for one mail attachment, layered on Graph's FileAttachment: where its bytes
 * live, its declared size and any server id. parseIntoSmallAtt builds a plain FileAttachment with
 * the bytes embedded for direct upload. It gets those bytes from getContentBytes, which reads
 * in-memory content or the attachment's URIs and relies on toByteArray.
 */
package com.velberia.mail.graph.graph.api.send;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.microsoft.graph.models.extensions.File;
import com.microsoft.graph.models.extensions.FileAttachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 附件信息
 */
public class FileAttachmentExtra extends FileAttachment {

    /**
     * 如果该附件已经上传到服务器，则 serverId 是该附件对应的id
     */
    public String serverID;

    /**
     * 附件大小
     */
    public long size;

    /**
     * 附件的缓存路径
     */
    public String cachedFileUri;

    /**
     * 附件所对应的  contentResolver 路径 ：URI
     */
    public String contentUri;

    public File file;

    /**
     * 将附件转为小附件，读取不到内容时返回 null
     * @return FileAttachment
     */
    public FileAttachment parseIntoSmallAtt(Context context) {
        // A null here means no readable source; uploadAtts then drops the attachment.
        byte[] content = getContentBytes(context, this);
        if (content == null) {
            return null;
        }
        FileAttachment fileAttachment = new FileAttachment();
        // Sets the OData type so Graph treats the serialized object as a file attachment.
        fileAttachment.oDataType = "#microsoft.graph.fileAttachment";
        fileAttachment.name = name;
        fileAttachment.contentType = contentType;
         fileAttachment.contentId = contentId;
        fileAttachment.contentBytes = content;
        // Inline status comes from contentId, not from this object's isInline. A contentId of img1
        // makes the copy inline; a null or empty contentId does not.
        fileAttachment.isInline = !TextUtils.isEmpty(fileAttachment.contentId);
        return fileAttachment;
    }

    /**
     * Bytes already held in memory are returned first. Otherwise cachedFileUri is tried before
     * contentUri, which is also tried when the cached file cannot be opened. Any other read error
     * is swallowed and gives null, which parseIntoSmallAtt turns into a skipped attachment.
     */
    public byte[] getContentBytes(Context context, FileAttachmentExtra attachment) {
        // Bytes already in memory are returned as is, and no URI is opened.
        if (attachment.contentBytes != null) {
            return attachment.contentBytes;
        }
        InputStream inputStream = null;
        try {
            String cachedFileUri = attachment.cachedFileUri;
            if (!TextUtils.isEmpty(cachedFileUri)) {
                Uri uri = Uri.parse(cachedFileUri);

                try {
                    inputStream = context.getContentResolver().openInputStream(uri);
                } catch (Exception e) {
                }
                if (inputStream != null) {
                    // The return value is computed before the finally block closes the stream.
                    return toByteArray(inputStream);
                }
            }

            String contentUri = attachment.contentUri;
            if (!TextUtils.isEmpty(contentUri)) {
                Uri uri = Uri.parse(contentUri);
                // An exception while opening or reading here lands in the catch below, and the
                // method returns null.
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    return toByteArray(inputStream);
                }
            }
        } catch (Exception e) {
            // 即使读取 content bytes 失败，也不想让客户端执行crash
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                }
            }
        }
        return null;
    }

    /**
     * Reads in 4096-byte chunks until end of stream, so 10,000 bytes arrive as 4096, 4096 and
     * 1808. The input stream is not closed here.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

}
