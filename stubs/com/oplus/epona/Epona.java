// Stand-in for the OPLUS Epona IPC SDK's Epona (served by no registry): routes a request to a component of the OPLUS
// system services; the host has none, so every call answers unsuccessfully.
package com.oplus.epona;

public class Epona {
    public static Call newCall(Request request) {
        return new Call();
    }
}
