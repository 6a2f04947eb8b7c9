package setupresult;

import com.velberia.emailcommon.WpsProvider;

/**
 * The server settings the domain configuration service gave for an address's domain: the presets of
 * its receiving and sending servers (null when it knows none). Named under its truncated package as its
 * callers import it.
 */
public class ServerConfigResult {
    private final String address;
    private final WpsProvider incomingServer;
    private final WpsProvider outgoingServer;

    public ServerConfigResult(String address, WpsProvider incomingServer, WpsProvider outgoingServer) {
        this.address = address;
        this.incomingServer = incomingServer;
        this.outgoingServer = outgoingServer;
    }

    public String getAddress() {
        return address;
    }

    public WpsProvider getIncomingServer() {
        return incomingServer;
    }

    public WpsProvider getOutgoingServer() {
        return outgoingServer;
    }
}
