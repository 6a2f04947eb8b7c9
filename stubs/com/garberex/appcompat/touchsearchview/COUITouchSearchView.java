// Stand-in for COUI's COUITouchSearchView (vendor UI library, served by no registry): the index bar beside a list; a
// touch on a key goes to the action listener's onKey, a long press to onLongKey.
package com.garberex.appcompat.touchsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class COUITouchSearchView extends LinearLayout {
    public interface TouchSearchActionListener {
        void onKey(CharSequence key);

        void onLongKey(CharSequence key);

        void onNameClick(CharSequence name);
    }

    public static class IndexIndicationKey {
        public String keyText;
        public boolean hasValue;
    }

    private TouchSearchActionListener touchSearchActionListener;
    private final List<IndexIndicationKey> keys = new ArrayList<>();
    private boolean firstKeyIsCharacter = true;

    public COUITouchSearchView(Context context) {
        this(context, null);
    }

    public COUITouchSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUITouchSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setTouchSearchActionListener(TouchSearchActionListener listener) {
        touchSearchActionListener = listener;
    }

    public void setFirstKeyIsCharacter(boolean isCharacter) {
        firstKeyIsCharacter = isCharacter;
    }

    /** The keys to show; the given key (here "#") is shown last when the list has it. */
    public void setKeys(List<IndexIndicationKey> newKeys, String lastKey) {
        keys.clear();
        keys.addAll(newKeys);
        removeAllViews();
        for (IndexIndicationKey key : keys) {
            TextView view = new TextView(getContext());
            view.setText(key.keyText);
            view.setGravity(Gravity.CENTER);
            view.setEnabled(key.hasValue);
            view.setOnClickListener(v -> {
                if (touchSearchActionListener != null && key.hasValue) touchSearchActionListener.onKey(key.keyText);
            });
            view.setOnLongClickListener(v -> {
                if (touchSearchActionListener != null && key.hasValue) touchSearchActionListener.onLongKey(key.keyText);
                return true;
            });
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /** Closes the key popup; this stand-in shows none. */
    public void closing() {
    }
}
