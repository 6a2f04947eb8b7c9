// Stand-in for Samsung Knox's SDP exception SdpLicenseRequiredException (device framework, served by no registry).
package com.sec.enterprise.knox.sdp.exception;

public class SdpLicenseRequiredException extends Exception {
    public SdpLicenseRequiredException(String message) {
        super(message);
    }
}
