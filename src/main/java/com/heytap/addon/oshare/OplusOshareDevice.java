package com.heytap.addon.oshare;

import com.color.oshare.ColorOshareDevice;
import com.heytap.addon.utils.VersionUtils;

/**
 * Holds exactly one platform device, chosen by VersionUtils.isAtLeastR(). equals and toString branch on the
 * same check to reach it.
 */
public class OplusOshareDevice {
    private ColorOshareDevice colorDevice;
    private com.oplus.oshare.OplusOshareDevice oplusDevice;

    public OplusOshareDevice() {
        if (VersionUtils.isAtLeastR()) {
            oplusDevice = new com.oplus.oshare.OplusOshareDevice();
        } else {
            colorDevice = new ColorOshareDevice();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (VersionUtils.isAtLeastR()) {
            return oplusDevice.equals(obj instanceof OplusOshareDevice ? ((OplusOshareDevice) obj).oplusDevice : obj);
        } else {
            return colorDevice.equals(obj instanceof OplusOshareDevice ? ((OplusOshareDevice) obj).colorDevice : obj);
        }
    }

    @Override
    public String toString() {
        if (VersionUtils.isAtLeastR()) {
            return oplusDevice.toString();
        } else {
            return colorDevice.toString();
        }
    }

    /**
     * Sets only oplusDevice, so the wrapper is usable only where VersionUtils.isAtLeastR() is true.
     * Otherwise equals and toString read colorDevice.
     */
    public OplusOshareDevice(com.oplus.oshare.OplusOshareDevice device) {
        this.oplusDevice = device;
    }

}
