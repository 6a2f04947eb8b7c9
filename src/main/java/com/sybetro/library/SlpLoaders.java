package com.sybetro.library;

public class SlpLoaders {

    public interface ILoad {
        void load(String name);
    }

    static private ILoad loader = null;

    private SlpLoaders() {
    }

    public static void load(String name) {
        // Read the field once so the null check and the call use one loader.
        ILoad current = loader;
        // Fall back to the system loader when no custom loader is installed
        if (current == null) {
            System.loadLibrary(name);
        } else {
            current.load(name);
        }
    }

}
