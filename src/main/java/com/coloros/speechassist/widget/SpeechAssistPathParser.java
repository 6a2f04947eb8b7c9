/*
 * Declares two empty nested types with no members or behaviour.
 */
package com.coloros.speechassist.widget;

public class SpeechAssistPathParser {

    private static class ExtractFloatResult {
    }

    public static class PathDataNode {
    }
}
