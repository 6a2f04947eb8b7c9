// Stand-in for AndroidX's recyclerview-selection ItemKeyProvider (the registry serves no version of
// androidx.recyclerview:recyclerview-selection): maps a list's selection keys to adapter positions and back.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemKeyProvider<K> {

    /** Keys are known only for the rows that are laid out. */
    public static final int SCOPE_MAPPED = 0;
    /** Keys are known for every item of the adapter. */
    public static final int SCOPE_CACHED = 1;

    private final int scope;

    protected ItemKeyProvider(int scope) {
        this.scope = scope;
    }

    @Nullable
    public abstract K getKey(int position);

    /** The adapter position of the key, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(@NonNull K key);

    final boolean hasAccess(int scope) {
        return scope == this.scope;
    }
}
