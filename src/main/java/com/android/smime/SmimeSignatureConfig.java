package com.android.smime;

/**
 * Class collecting self-signed certificate configuration info.
 *
 * 1. <b>Create a configuration object.</b>
 *
 * For example:
 * <pre>
 * SmimeSignatureConfig config = new SmimeSignatureConfig()
 * </pre>
 *
 * 2. <b>Choose if self-signed certificates should be accepted.</b>
 *
 * For example:
 * <pre>
 * config.enableSelfSignedCerts(true)
 * </pre>
 */
public class SmimeSignatureConfig {

    /**
     * Self-signed certificates are accepted unless enableSelfSignedCerts(false) is called.
     */
    private boolean enable = true;

    public SmimeSignatureConfig() {
        // Default values
        this.enable = true;
    }

    public boolean getEnableSelfSignedCerts() {
        return enable;
    }

    public void enableSelfSignedCerts(boolean enable) {
        this.enable = enable;
    }
}
