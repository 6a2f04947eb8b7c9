// Stand-in for the base of the repackaged jutf7 library (com.rallefen.jutf7; the served jutf7 keeps these classes
// package-private in its own package, so the program's subclasses here cannot extend it): one base64 alphabet.
package com.rallefen.jutf7;

class Base64Util {
    private final String alphabet;

    Base64Util(String alphabet) {
        this.alphabet = alphabet;
    }

    /** The 6-bit value of a base64 byte, or -1 when the byte is not in the alphabet. */
    int getSextet(byte b) {
        return alphabet.indexOf((char) (b & 0xFF));
    }

    boolean contains(char ch) {
        return alphabet.indexOf(ch) >= 0;
    }

    byte getChar(int sextet) {
        return (byte) alphabet.charAt(sextet);
    }
}
