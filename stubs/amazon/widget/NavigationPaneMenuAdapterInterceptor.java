// Stand-in for the Amazon device framework's navigation pane adapter hook (amazon.widget, served by no registry): the
// pane hands each row it makes to the interceptor before showing it.
package amazon.widget;

import android.view.View;

public interface NavigationPaneMenuAdapterInterceptor {
    void updateChildView(int groupPosition, int childPosition, boolean isLastChild, View generatedView,
            NavigationPaneMenuItem item);

    void updateGroupView(int groupPosition, boolean isExpanded, View generatedView, NavigationPaneMenuItem item);
}
