package com.android.email.activity.setup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SSLCertValidationTest {

    private static X509Certificate selfSigned(String cn) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + cn);
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 86400000L), name,
                keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    private static void showWarning(X509Certificate certificate) {
        Intent intent = new Intent().putExtra("certificate", certificate)
                .putExtra("url", "https://mail.example.com/").putExtra("userName", "user@example.com");
        new SSLCertValidation(intent).showSSLCertificateOnError(Robolectric.setupActivity(Activity.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherCertificateOfAnApprovedNameIsStillWarnedOf() throws Exception {
        X509Certificate approved = selfSigned("mail.example.com");
        showWarning(approved);
        ((AlertDialog) SSLCertValidation.mSSLCertificateOnErrorDialog.getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SSLCertValidation.mSSLCertificateOnErrorDialog);

        showWarning(approved);
        assertNull(SSLCertValidation.mSSLCertificateOnErrorDialog);
        showWarning(selfSigned("mail.example.com"));
        assertNotNull(SSLCertValidation.mSSLCertificateOnErrorDialog);
    }
}
