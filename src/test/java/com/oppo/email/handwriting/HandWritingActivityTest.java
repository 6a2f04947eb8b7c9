package com.oppo.email.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.R;
import com.android.email.ui.ScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The handwriting screen opens with its pad and pen buttons; a stroke on the pad becomes a written word. */
@RunWith(RobolectricTestRunner.class)
public class HandWritingActivityTest {

    @After
    public void destroyActivities() {
        ScreenTestSupport.destroyActivities();
    }

    @Test
    public void aStrokeOnThePadBecomesAWordThatDeleteTakesBack() {
        HandWritingActivity page = Robolectric.buildActivity(HandWritingActivity.class).setup().get();
        MyEditText text = page.findViewById(R.id.edit_text);
        View pad = ((LinearLayout) page.findViewById(R.id.handwriting_view)).getChildAt(0);
        assertTrue(pad instanceof HandWritingFingerPaintView);
        assertEquals(View.VISIBLE, page.findViewById(R.id.handwriting_colorbox_btn).getVisibility());
        assertEquals(0, text.length());

        long start = SystemClock.uptimeMillis();
        float[][] stroke = {{100, 100}, {140, 160}, {180, 120}, {220, 180}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(start, start + 100L * i, action, stroke[i][0], stroke[i][1], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, text.length());

        page.findViewById(R.id.handwriting_delete_btn).performClick();
        assertEquals(0, text.length());
    }

    @Test
    public void aSavedNoteKeepsTheSpaceAfterItsLastWrittenWord() {
        Context context = RuntimeEnvironment.getApplication();
        HandWritingData data = new HandWritingData();
        data.setBgWidth(40);
        data.setBgHeight(40);
        HandWritingWordData word = new HandWritingWordData();
        word.setTextWidth(40);
        word.getPathList().add(new float[] {1, 1, 5, 5, 10, 10});
        HandWritingWordData space = new HandWritingWordData();
        space.setType(HandWritingWordData.COMMON_TYPE);
        space.setText(' ');
        data.getWordsData().add(word);
        data.getWordsData().add(space);
        data.saveNoteData(G.createNoteFloder("g", context) + "f");

        Intent intent = new Intent(context, HandWritingActivity.class)
                .putExtra(BaseActivity.COL_GUID, "g").putExtra(BaseActivity.COL_FILENAME, "f");
        HandWritingActivity page = Robolectric.buildActivity(HandWritingActivity.class, intent).setup().get();
        assertEquals(2, ((MyEditText) page.findViewById(R.id.edit_text)).length());
    }
}
