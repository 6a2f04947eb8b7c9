// Stand-in for the base of the repackaged jutf7 library (see Base64Util): a charset that writes the characters it
// can as single bytes and the others as base64 runs of UTF-16 between a shift and an unshift byte.
package com.rallefen.jutf7;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

abstract class UTF7StyleCharset extends Charset {
    /** Strict: a base64 run must end with the unshift byte, and no bits may be left over there. */
    final boolean strict;
    final Base64Util base64;

    UTF7StyleCharset(String canonicalName, String[] aliases, String alphabet, boolean strict) {
        super(canonicalName, aliases);
        this.base64 = new Base64Util(alphabet);
        this.strict = strict;
    }

    @Override
    public boolean contains(Charset cs) {
        return cs instanceof UTF7StyleCharset || "US-ASCII".equals(cs.name());
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new UTF7StyleCharsetDecoder(this, base64, strict);
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new UTF7StyleCharsetEncoder(this, base64, strict);
    }

    abstract boolean canEncodeDirectly(char ch);

    abstract byte shift();

    abstract byte unshift();
}
