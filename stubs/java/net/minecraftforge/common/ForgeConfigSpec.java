// Stand-in for Forge's ForgeConfigSpec: only its int value (the current value; no config file behind it here).
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class IntValue {
        private volatile int value;

        public IntValue(int defaultValue) { this.value = defaultValue; }

        public Integer get() { return value; }

        public void set(Integer value) { this.value = value; }
    }
}
