// Stand-in for Samsung Knox's SDP engine description (device framework, served by no registry): its state only.
package com.sec.enterprise.knox.sdp.engine;

public class SdpEngineInfo {
    private final int state;

    public SdpEngineInfo(int state) {
        this.state = state;
    }

    /** The engine's state (1 locked, 2 unlocked). */
    public int getState() {
        return state;
    }
}
