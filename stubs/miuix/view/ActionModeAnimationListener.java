// Stand-in for MIUIX's action-mode animation listener (Xiaomi's UI library, served by no registry): told when an
// edit action mode's bar starts, moves through and ends its entry (in) or exit animation.
package miuix.view;

public interface ActionModeAnimationListener {
    void onStart(boolean in);

    void onUpdate(boolean in, float factor);

    void onStop(boolean in);
}
