package com.rallefen.jutf7;

import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * IMAP修改版UTF-7字符集的Email兼容实现。
 * 编解码分别使用EmailUTF7StyleCharsetDecoder与EmailUTF7StyleCharsetEncoder。
 */
class EmailModifiedUTF7Charset extends ModifiedUTF7Charset {

    EmailModifiedUTF7Charset(String canonicalName, String[] aliases) {
        super(canonicalName, aliases);
    }

    @Override
    public CharsetDecoder newDecoder() {
        // A new decoder per call keeps decoding state out of shared use; base64 and strict are passed on
        // unchanged, as in newEncoder.
        return new EmailUTF7StyleCharsetDecoder(this, base64, strict);
    }

    @Override
    public CharsetEncoder newEncoder() {
        // Same base64 and strict arguments as the decoder, so both directions are built from one setting.
        return new EmailUTF7StyleCharsetEncoder(this, base64, strict);
    }
}
