package com.rallefen.jutf7;

import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * UTF-7字符集的Email兼容实现。
 * 编解码分别使用EmailUTF7StyleCharsetDecoder与EmailUTF7StyleCharsetEncoder。
 */
class EmailUTF7Charset extends UTF7Charset {

    EmailUTF7Charset(String canonicalName, String[] aliases, boolean directlyEncoded) {
        super(canonicalName, aliases, directlyEncoded);
    }

    @Override
    public CharsetDecoder newDecoder() {
        // A new decoder per call, so no decoding state is shared between callers; base64 and strict are
        // passed on unchanged.
        return new EmailUTF7StyleCharsetDecoder(this, base64, strict);
    }

    @Override
    public CharsetEncoder newEncoder() {
        // Uses the same base64 and strict arguments as newDecoder, so both directions are built from one
        // setting.
        return new EmailUTF7StyleCharsetEncoder(this, base64, strict);
    }
}
