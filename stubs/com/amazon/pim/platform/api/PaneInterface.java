// Stand-in for the Amazon PIM platform's PaneInterface (the device's pane manager, served by no registry): the panes of
// a mail screen, among them the right panel beside a message. NONE is a host without the device's panes.
package com.amazon.pim.platform.api;

public interface PaneInterface {
    /** The pane manager of a host without the device's panes: no right panel; a show or hide only runs its action. */
    PaneInterface NONE = new PaneInterface() {
        @Override
        public boolean isRightPanelEnabled() {
            return false;
        }

        @Override
        public void showRightPanel(boolean show, Runnable after) {
            if (after != null) {
                after.run();
            }
        }

        @Override
        public void setRightPanelView(android.view.View view, boolean show, Runnable after) {
            if (after != null) {
                after.run();
            }
        }
    };

    /** Whether the screen shows the right panel. */
    boolean isRightPanelEnabled();

    /** Shows or hides the right panel, then runs the action (null: none). */
    void showRightPanel(boolean show, Runnable after);

    /** Puts the view in the right panel (null: none) and shows or hides the panel, then runs the action. */
    void setRightPanelView(android.view.View view, boolean show, Runnable after);
}
