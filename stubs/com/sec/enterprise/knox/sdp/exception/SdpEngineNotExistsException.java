// Stand-in for Samsung Knox's SDP exception SdpEngineNotExistsException (device framework, served by no registry).
package com.sec.enterprise.knox.sdp.exception;

public class SdpEngineNotExistsException extends Exception {
    public SdpEngineNotExistsException(String message) {
        super(message);
    }
}
