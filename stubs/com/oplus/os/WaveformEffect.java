// Stand-in for the OPLUS framework's WaveformEffect (device framework, served by no registry): a vibration effect of
// the linear motor, by type.
package com.oplus.os;

public class WaveformEffect {
    private final int effectType;
    // Whether the user's vibration strength setting scales this effect.
    private final boolean strengthSettingEnabled;

    private WaveformEffect(int effectType, boolean strengthSettingEnabled) {
        this.effectType = effectType;
        this.strengthSettingEnabled = strengthSettingEnabled;
    }

    public int getEffectType() {
        return effectType;
    }

    public static class Builder {
        private int effectType;
        private boolean strengthSettingEnabled;

        public Builder setEffectType(int effectType) {
            this.effectType = effectType;
            return this;
        }

        public Builder setStrengthSettingEnabled(boolean enabled) {
            strengthSettingEnabled = enabled;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(effectType, strengthSettingEnabled);
        }
    }
}
