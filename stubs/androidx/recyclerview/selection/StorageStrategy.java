// Stand-in for AndroidX's recyclerview-selection StorageStrategy (the registry serves no version of
// androidx.recyclerview:recyclerview-selection): how a selection is kept in a saved-state bundle.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageStrategy<K> {

    @NonNull
    public abstract Bundle asBundle(@NonNull Selection<K> selection);

    /** The keys the bundle holds, or null when it holds none of this strategy's. */
    @Nullable
    public abstract List<K> asKeys(@NonNull Bundle state);

    /** Keys that are Parcelable: the bundle holds them as a parcelable list. */
    @NonNull
    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(@NonNull Class<K> type) {
        final String key = "androidx.recyclerview.selection.entries:" + type.getName();
        return new StorageStrategy<K>() {
            @NonNull
            @Override
            public Bundle asBundle(@NonNull Selection<K> selection) {
                Bundle bundle = new Bundle();
                ArrayList<K> keys = new ArrayList<>(selection.mSelection);
                bundle.putParcelableArrayList(key, keys);
                return bundle;
            }

            @Nullable
            @Override
            public List<K> asKeys(@NonNull Bundle state) {
                return state.getParcelableArrayList(key);
            }
        };
    }
}
