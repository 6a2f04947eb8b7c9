// Stand-in for the base of the repackaged jutf7 library (see Base64Util): the modified UTF-7 of IMAP mailbox names
// (RFC 3501 5.1.3), '&' starts a base64 run with ',' for '/', '-' ends it, "&-" is '&' itself.
package com.rallefen.jutf7;

class ModifiedUTF7Charset extends UTF7StyleCharset {

    ModifiedUTF7Charset(String canonicalName, String[] aliases) {
        super(canonicalName, aliases, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+,", true);
    }

    @Override
    boolean canEncodeDirectly(char ch) {
        return ch >= 0x20 && ch <= 0x7E && ch != '&';
    }

    @Override
    byte shift() {
        return '&';
    }

    @Override
    byte unshift() {
        return '-';
    }
}
