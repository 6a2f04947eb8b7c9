package folderprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.velberia.email.EmailApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The folder groups that the side bar keeps open, per account (by the folder's key): kept in the
 * application's preferences, so a group opened stays open when the list is built again.
 */
public class PinnedFolderStore {
    private static final String PREFS_NAME = "pinned_folders";

    public static boolean isPinned(long accountId, long folderKey) {
        return keys(accountId).contains(String.valueOf(folderKey));
    }

    public static void pin(long accountId, long folderKey) {
        Set<String> keys = new HashSet<>(keys(accountId));
        keys.add(String.valueOf(folderKey));
        prefs().edit().putStringSet(String.valueOf(accountId), keys).apply();
    }

    public static void unpin(long accountId, long folderKey) {
        Set<String> keys = new HashSet<>(keys(accountId));
        keys.remove(String.valueOf(folderKey));
        prefs().edit().putStringSet(String.valueOf(accountId), keys).apply();
    }

    private static Set<String> keys(long accountId) {
        return prefs().getStringSet(String.valueOf(accountId), Collections.emptySet());
    }

    private static SharedPreferences prefs() {
        return EmailApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
