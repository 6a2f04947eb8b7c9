// Stand-in for the MIUIX UI library's AppCompatActivity (Xiaomi's UI library, served by no registry): the base of the
// WPS/MIUI build's screens, on AndroidX's AppCompatActivity.
package miuix.appcompat.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private LinearLayout root;
    private FrameLayout barStrip;
    private ActionBar appCompatActionBar;

    /** The screen's own title bar, a strip above its content (shown once a screen asks for it). */
    public ActionBar getAppCompatActionBar() {
        root();
        if (appCompatActionBar == null) {
            appCompatActionBar = new ActionBar(barStrip);
        }
        barStrip.setVisibility(View.VISIBLE);
        return appCompatActionBar;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, root(), false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        LinearLayout content = root();
        content.removeViews(1, content.getChildCount() - 1);
        content.addView(view, new LinearLayout.LayoutParams(params.width, 0, 1));
    }

    /** The window's content: the title bar's strip (hidden until asked for), then the screen's layout. */
    private LinearLayout root() {
        if (root == null) {
            root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            barStrip = new FrameLayout(this);
            barStrip.setVisibility(View.GONE);
            root.addView(barStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            super.setContentView(root);
        }
        return root;
    }
}
