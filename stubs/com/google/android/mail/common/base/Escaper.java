// Stand-in for the escaper base of the mail common library (com.google.android.mail.common.base, served by no
// registry) that UnicodeEscaper extends; nothing here calls an escaper.
package com.google.android.mail.common.base;

public abstract class Escaper {
}
