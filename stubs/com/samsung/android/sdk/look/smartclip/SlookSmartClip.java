// Stand-in for Samsung's Look SDK smart clip (com.samsung.android.sdk.look.smartclip.SlookSmartClip, which no
// registry serves): the meta tags a view hands to the device's smart-clip capture (the pen's screen clip). This host
// has no such capture, so the tags stay with the view's clip object.
package com.samsung.android.sdk.look.smartclip;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SlookSmartClip {
    private final View mView;
    private final List<SlookSmartClipMetaTag> mMetaTags = new ArrayList<>();

    public SlookSmartClip(View view) {
        mView = view;
    }

    public void addMetaTag(SlookSmartClipMetaTag metaTag) {
        mMetaTags.add(metaTag);
    }
}
