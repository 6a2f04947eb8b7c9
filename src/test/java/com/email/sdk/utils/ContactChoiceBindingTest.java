package com.email.sdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which attachments the attachment and compose screens offer to open with the office app. */
@RunWith(RobolectricTestRunner.class)
public class ContactChoiceBindingTest {
  @Test
  public void officeDocumentsAreSupportedOtherFilesAreNot() {
    ContactChoiceBinding wps = ContactChoiceBinding.INSTANCE;
    assertTrue(wps.isSupported("application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
    assertTrue(wps.isSupported("application/pdf"));
    assertFalse(wps.isSupported("application/vnd.android.package-archive"));
    assertFalse(wps.isSupported(null));

    assertTrue(wps.isSupportedFileName("Quarterly report.XLSX"));
    assertFalse(wps.isSupportedFileName("photo.jpg"));
    assertFalse(wps.isSupportedFileName("README"));
    assertFalse(wps.isSupportedFileName(null));
  }
}
