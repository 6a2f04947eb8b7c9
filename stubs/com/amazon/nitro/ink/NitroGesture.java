package com.amazon.nitro.ink;

/** Stand-in for the Amazon device's pen ink SDK (Nitro): the gestures a stroke is recognized as. */
public enum NitroGesture {
    TAP
}
