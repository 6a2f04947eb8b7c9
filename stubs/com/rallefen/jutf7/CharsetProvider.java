// Stand-in for the base of the repackaged jutf7 library (see Base64Util): hands out the program's UTF-7 charsets
// by name (the IMAP sync asks for "X-RFC-3501", the modified UTF-7 of mailbox names).
package com.rallefen.jutf7;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CharsetProvider extends java.nio.charset.spi.CharsetProvider {
    private final List<Charset> charsets = Arrays.asList(
        new EmailUTF7Charset("UTF-7", new String[] {"UTF7"}, false),
        new EmailUTF7Charset("X-UTF-7-OPTIONAL", new String[] {}, true),
        new EmailModifiedUTF7Charset("X-MODIFIED-UTF-7", new String[] {"X-RFC-3501", "X-IMAP-MODIFIED-UTF-7"}));

    @Override
    public Charset charsetForName(String charsetName) {
        for (Charset charset : charsets) {
            if (charset.name().equalsIgnoreCase(charsetName)) {
                return charset;
            }
            for (String alias : charset.aliases()) {
                if (alias.equalsIgnoreCase(charsetName)) {
                    return charset;
                }
            }
        }
        return null;
    }

    @Override
    public Iterator<Charset> charsets() {
        return charsets.iterator();
    }
}
