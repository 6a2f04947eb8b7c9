package com.android.email.widget.richtext;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Editable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bulleted lines in the rich text editor. */
@RunWith(RobolectricTestRunner.class)
public class BulletEffectTest {

    /** Bullets turned on with the cursor at the end of the first line bullet that line. */
    @Test
    public void cursorAtEndOfFirstLineBulletsThatLine() {
        Application app = RuntimeEnvironment.getApplication();
        RichEditText editText = new RichEditText(app);
        Toolbar toolbar = new Toolbar(app);
        editText.setToolbar(toolbar);
        BulletEffect bullet = new BulletEffect();
        bullet.setToolbar(toolbar);
        editText.setText("abc\ndef");
        Editable text = editText.getText();

        bullet.apply(text, new Effect.TextSelection(3, 3), true);

        ListItemSpan[] spans = text.getSpans(0, text.length(), ListItemSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(text.toString().indexOf('\n'), text.getSpanEnd(spans[0]));
    }
}
