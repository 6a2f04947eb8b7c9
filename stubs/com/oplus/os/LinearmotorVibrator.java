// Stand-in for the OPLUS framework's LinearmotorVibrator (device framework, served by no registry): the host has no
// linear motor service, so getSystemService("linearmotor") gives none and nothing vibrates.
package com.oplus.os;

public class LinearmotorVibrator {
    public void vibrate(WaveformEffect effect) {
    }
}
