package accountvalue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The value the WPS application keeps for each account (set when the account is bound, updated
 * later), in the app's preferences under the account's id.
 */
public class AccountValueStore {
    private static final String PREFS_NAME = "account_value";

    private final SharedPreferences mPrefs;

    public AccountValueStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The account's value as a list: empty while none is set. */
    public List<String> getValues(long id) {
        List<String> values = new ArrayList<>();
        String value = mPrefs.getString(String.valueOf(id), null);
        if (value != null) {
            values.add(value);
        }
        return values;
    }

    public void setValue(long id, String value) {
        mPrefs.edit().putString(String.valueOf(id), value).apply();
    }

    /** Replaces the account's value only where one is set. */
    public void updateValue(long id, String value) {
        if (mPrefs.contains(String.valueOf(id))) {
            setValue(id, value);
        }
    }
}
