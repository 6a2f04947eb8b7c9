// Stand-in for Samsung Knox's SDP exception SdpEngineLockedException (device framework, served by no registry).
package com.sec.enterprise.knox.sdp.exception;

public class SdpEngineLockedException extends Exception {
    public SdpEngineLockedException(String message) {
        super(message);
    }
}
