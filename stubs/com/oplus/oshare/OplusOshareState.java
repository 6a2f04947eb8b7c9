// Stand-in for the OPLUS framework's OplusOshareState (device framework, served by no registry): the states of
// an OShare transfer.
package com.oplus.oshare;

public enum OplusOshareState {
    IDLE, READY, TRANSIT_WAIT, TRANSITING, CANCEL, TRANSIT_SUCCESS, TRANSIT_FAILED, TRANSIT_REJECT, TRANSIT_TIMEOUT,
    BUSUY, BUSY, CANCEL_WAIT, SPACE_NOT_ENOUGH
}
