// Stand-in for the Huawei framework's HwToolbar (device UI framework, served by no registry): the tool bar the
// Huawei screens set as their action bar; here the platform's Toolbar.
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
