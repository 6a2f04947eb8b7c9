// Stand-in for the Amazon device framework's header mode container (amazon.widget, served by no registry), on the
// platform's FrameLayout: a running mode puts its view over the container's own header until the mode stops.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

public class HeaderModeViewContainer extends FrameLayout {

    /** A contextual header: a HeaderActionBar with its own actions, shown while its mode runs. */
    public abstract static class ContextualHeaderBarProvider {
        private final HeaderActionBar mBar;

        public ContextualHeaderBarProvider(Context context) {
            mBar = new HeaderActionBar(context);
            mBar.setNavigationSetting(HeaderActionBar.NavigationSetting.LEFT);
            mBar.setOnHeaderActionBarClickListener(new HeaderActionBar.OnHeaderActionBarClickListener() {
                @Override
                public void onNavigationClick(HeaderActionBar.NavigationSetting setting) {
                    View parent = (View) mBar.getParent();
                    if (parent instanceof HeaderModeViewContainer) {
                        ((HeaderModeViewContainer) parent).stopMode();
                    }
                }

                @Override
                public void onActionClick(MenuItem item) {
                    ContextualHeaderBarProvider.this.onActionClick(item);
                }
            });
        }

        public View getModeView() {
            return mBar;
        }

        public Menu setActionsMenu(int menuResourceId) {
            return mBar.setActionsMenu(menuResourceId);
        }

        public void setTitle(CharSequence title) {
            mBar.setTitle(title);
        }

        public void invalidateActionsMenu() {
            mBar.invalidateActionsMenu();
        }

        public abstract void onStopMode();

        public abstract void onActionClick(MenuItem menuItem);
    }

    private ContextualHeaderBarProvider mMode;

    public HeaderModeViewContainer(Context context) {
        super(context);
    }

    public HeaderModeViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startMode(ContextualHeaderBarProvider mode) {
        if (mMode == mode) {
            return;
        }
        if (mMode != null) {
            stopMode();
        }
        mMode = mode;
        addView(mode.getModeView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void stopMode() {
        ContextualHeaderBarProvider mode = mMode;
        if (mode == null) {
            return;
        }
        mMode = null;
        removeView(mode.getModeView());
        mode.onStopMode();
    }

    public boolean isModeRunning() {
        return mMode != null;
    }
}
