package com.android.email.compose.editor.model;

/**
 * An inline image of the editor: the local file it shows and the content id that the mail body's
 * img tag names it by.
 */
public class ImageVm implements IBlockImageSpanObtainObject {
    private final String path;
    private final String cid;

    public ImageVm(String path, String cid) {
        this.path = path;
        this.cid = cid;
    }

    public String getPath() {
        return path;
    }

    public String getCid() {
        return cid;
    }

    @Override
    public String getType() {
        return "inline_image";
    }
}
