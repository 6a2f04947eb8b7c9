package com.heytap.addon.oshare;

import com.color.oshare.ColorOshareDevice;
import com.heytap.addon.utils.VersionUtils;

/**
 * Holds exactly one platform device, chosen by VersionUtils.c(). equals and toString branch on the
 * same check to reach it.
 */
public class OplusOshareDevice {
    private ColorOshareDevice colorDevice;
    private com.oplus.oshare.OplusOshareDevice oplusDevice;

    public OplusOshareDevice() {
        if (VersionUtils.c()) {
            oplusDevice = new com.oplus.oshare.OplusOshareDevice();
        } else {
            colorDevice = new ColorOshareDevice();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (VersionUtils.c()) {
            return oplusDevice.equals(obj);
        } else {
            return colorDevice.equals(obj);
        }
    }

    @Override
    public String toString() {
        if (VersionUtils.c()) {
            return oplusDevice.toString();
        } else {
            return colorDevice.toString();
        }
    }

    /**
     * Sets only oplusDevice, so the wrapper is usable only where VersionUtils.c() is true.
     * Otherwise equals and toString read colorDevice.
     */
    public OplusOshareDevice(com.oplus.oshare.OplusOshareDevice device) {
        this.oplusDevice = device;
    }

}
