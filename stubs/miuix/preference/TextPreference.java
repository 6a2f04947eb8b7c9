// Stand-in for the MIUIX UI library's TextPreference (Xiaomi's UI library, served by no registry): a preference row
// that shows a short text of its own (a time, an on/off word) beside its title; here the text is the row's summary.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class TextPreference extends Preference {
    public TextPreference(Context context) {
        super(context);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(CharSequence text) {
        setSummary(text);
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }
}
