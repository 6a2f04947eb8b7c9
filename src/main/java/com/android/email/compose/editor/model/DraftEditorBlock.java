package com.android.email.compose.editor.model;

/**
 * One block of a draft's body as it is saved in JSON: a text block or an inline image.
 */
public class DraftEditorBlock {
    private String type;
    private String text;
    /** A text block's text as html, its bold runs kept (ComposeAssistant.toStyledHtml). */
    private String html;
    private ImageVm image;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public ImageVm getImage() {
        return image;
    }

    public void setImage(ImageVm image) {
        this.image = image;
    }
}
