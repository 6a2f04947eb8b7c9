// Stand-in for the ColorOS framework's ColorOshareState (device framework, served by no registry): the states of
// an OShare transfer.
package com.color.oshare;

public enum ColorOshareState {
    IDLE, READY, TRANSIT_WAIT, TRANSITING, CANCEL, TRANSIT_SUCCESS, TRANSIT_FAILED, TRANSIT_REJECT, TRANSIT_TIMEOUT,
    BUSUY, BUSY, CANCEL_WAIT, SPACE_NOT_ENOUGH
}
