/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.coloros.speechassist.widget;

public class FrameSegment {
}
