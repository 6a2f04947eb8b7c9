package com.email.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's services by protocol are the program's own (services.xml): what each offers the setup screens. */
@RunWith(RobolectricTestRunner.class)
public class MailServiceProxyTest {
  @Test
  public void eachProtocolGetsWhatItsServiceOffers() {
    MailServiceProxy.ServiceInfo imap = MailServiceProxy.Companion.findByProtocol("imap");
    assertEquals(993, imap.getSslPort());
    assertTrue(imap.supportsPathPrefix());
    assertTrue(imap.supportsLoadMore());
    assertTrue(imap.getOffersFolderOperations());
    assertFalse(imap.supportsCertificate());

    MailServiceProxy.AccountInfo2 pop = MailServiceProxy.Companion.getAccountInfo("pop3");
    assertEquals(110, pop.getPort());
    assertTrue(pop.supportsDeletePolicy());
    assertFalse(pop.getOffersFolderOperations());
    assertEquals("com.android.email", pop.getAccountType());

    MailServiceProxy.ServiceInfo eas = MailServiceProxy.Companion.getServiceInfo("eas");
    assertTrue(eas.supportsCertificate());
    assertTrue(eas.getOffersExtraCapability());
    assertEquals("com.android.exchange", eas.getType());

    assertNull(MailServiceProxy.Companion.getServiceInfo("smtp"));
    assertNull(MailServiceProxy.Companion.getServiceInfo(null));
  }
}
