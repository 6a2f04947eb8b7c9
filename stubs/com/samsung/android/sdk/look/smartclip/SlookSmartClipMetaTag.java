// Stand-in for Samsung's Look SDK smart clip meta tag (com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag,
// which no registry serves): one named value of a view's smart-clip data (see SlookSmartClip).
package com.samsung.android.sdk.look.smartclip;

public class SlookSmartClipMetaTag {
    private final String mType;
    private final String mValue;

    public SlookSmartClipMetaTag(String type, String value) {
        mType = type;
        mValue = value;
    }
}
