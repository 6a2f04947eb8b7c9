// Stand-in for the OPPO framework's WaveformEffect (device framework, served by no registry): a vibration effect of
// the linear motor, by type.
package com.oppo.os;

public class WaveformEffect {
    public static class Builder {
        private int effectType;

        public Builder setEffectType(int effectType) {
            this.effectType = effectType;
            return this;
        }
    }
}
