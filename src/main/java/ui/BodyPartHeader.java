package ui;

import android.view.View;

import java.util.function.Supplier;

/**
 * The tablet build's list-row highlighter (named under its truncated package and decompiled name as its callers
 * import it): a row shows itself selected while the list is in selection mode and the row is selected, and a row
 * flashes once to show where it is.
 */
public class BodyPartHeader {

    public static final Highlighter INSTANCE = new Highlighter();

    public static class Highlighter {
        /**
         * Binds the row's selected look: activated while {@code selectionMode} and {@code selected} hold (read
         * at each bind: the list binds its rows again when the selection changes); {@code enabled} false leaves
         * the row plain.
         */
        public void bind(View row, boolean enabled, Supplier<Boolean> selectionMode, Supplier<Boolean> selected) {
            row.setActivated(enabled && selectionMode.get() && selected.get());
        }

        /** Flashes the row: pressed for {@code durationMillis}, then back. */
        public void highlight(View row, long durationMillis) {
            row.setPressed(true);
            row.postDelayed(() -> row.setPressed(false), durationMillis);
        }
    }
}
