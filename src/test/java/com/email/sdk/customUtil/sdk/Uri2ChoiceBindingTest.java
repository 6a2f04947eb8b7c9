package com.email.sdk.customUtil.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.email.sdk.customUtil.io.AttachmentUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A uri travels in a parcel as its choice binding and comes back as the same kind of uri. */
@RunWith(RobolectricTestRunner.class)
public class Uri2ChoiceBindingTest {
  @Test
  public void aUriComesBackFromItsBindingAsTheSameKind() {
    Uri2 conversation = Uri2.parse("content://com.email.sdk.provider/conversation/42");
    Uri2 back = Uri2.fromChoiceBinding(conversation.toChoiceBinding());
    assertEquals(conversation, back);
    assertEquals("42", back.getLastPathSegment());

    AttachmentUri file = new AttachmentUri(Uri.parse("file:///sdcard/Download/report.docx"));
    Uri2 attachment = Uri2.fromChoiceBinding(file.toChoiceBinding());
    assertTrue(attachment instanceof AttachmentUri);
    assertEquals("report.docx", ((AttachmentUri) attachment).getFileName());

    assertNull(Uri2.fromChoiceBinding(new ContactChoiceBinding()));
  }
}
