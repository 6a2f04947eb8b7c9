/*
 * Pairs a java.security certificate with an alias string, both kept as public mutable fields.
 */
package com.norvavio.multiwindow.bean;

import java.security.cert.Certificate;

public class CertificateInfo {
    public String alias;
    public Certificate cert;
}
