// Stand-in for the base of the repackaged jutf7 library (see Base64Util): UTF-7 of RFC 2152, '+' starts a base64
// run and '-' (or any byte outside the alphabet) ends it.
package com.rallefen.jutf7;

class UTF7Charset extends UTF7StyleCharset {
    private static final String SET_D = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789'(),-./:? \t\r\n";
    private static final String SET_O = "!\"#$%&*;<=>@[]^_`{|}";
    private final String directlyEncoded;

    UTF7Charset(String canonicalName, String[] aliases, boolean includeOptional) {
        super(canonicalName, aliases, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", false);
        this.directlyEncoded = includeOptional ? SET_D + SET_O : SET_D;
    }

    @Override
    boolean canEncodeDirectly(char ch) {
        return directlyEncoded.indexOf(ch) >= 0;
    }

    @Override
    byte shift() {
        return '+';
    }

    @Override
    byte unshift() {
        return '-';
    }
}
