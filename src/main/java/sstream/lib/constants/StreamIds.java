/*
 * Declares an empty public class in the constants package, with no members.
 */
package sstream.lib.constants;

public class StreamIds {
}
