package com.velberia.mail.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.android.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content of a chat item: the text preview or the full body in a WebView. */
@RunWith(RobolectricTestRunner.class)
public class ChatEmailContentViewTest {

    /** Building for the full body shows the WebView and hides the preview text. */
    @Test
    public void buildForTheFullBodyShowsTheWebView() {
        Context context = RuntimeEnvironment.getApplication();
        ChatEmailContentView view = new ChatEmailContentView(context);
        EllipsizeText preview = new EllipsizeText(context);
        preview.setId(R.id.chat_content);
        view.addView(preview);

        view.build(false);

        assertTrue(view.getEmailContentView() instanceof WebView);
        assertEquals(View.VISIBLE, view.getEmailContentView().getVisibility());
        assertEquals(View.GONE, preview.getVisibility());
    }
}
