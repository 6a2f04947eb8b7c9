/*
 * Key-value settings store with typed getters and an editor whose put methods return the editor
 * for chaining; callers finish an edit with apply().
 */
package okhttp3.httpdns;

import java.util.List;

public interface IConfig {

    boolean getBoolean(String key, boolean defaultVal);

    Long getLong(String key, Long defaultVal);

    String getString(String key);

    IEditor edit();

    interface IEditor {

        void apply();

        IEditor clear();

        IEditor putInt(String key, int value);

        IEditor putString(String key, String value);

        IEditor putLong(String key, Long value);

        IEditor putStringList(String key, List<String> values);

        IEditor putBoolean(String key, boolean value);

    }
}
