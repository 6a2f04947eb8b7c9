// Stand-in for the OPLUS framework's WaveformEffect (device framework, served by no registry): a vibration effect of
// the linear motor, by type.
package com.oplus.os;

public class WaveformEffect {
    private final int effectType;

    private WaveformEffect(int effectType) {
        this.effectType = effectType;
    }

    public int getEffectType() {
        return effectType;
    }

    public static class Builder {
        private int effectType;

        public Builder setEffectType(int effectType) {
            this.effectType = effectType;
            return this;
        }

        /** Whether the system's vibration strength setting scales the effect (the motor applies it). */
        private boolean strengthSettingEnabled;

        public Builder setStrengthSettingEnabled(boolean strengthSettingEnabled) {
            this.strengthSettingEnabled = strengthSettingEnabled;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(effectType);
        }
    }
}
