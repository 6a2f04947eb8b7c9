/*
 * Stand-in for the SLP SDK's OTrack event wrapper (com.sybetro.library.otrack), which is not served by any registry:
 * the type of the events its track API carries.
 */
package com.sybetro.library.otrack;

public class OTrackWrap {
}
