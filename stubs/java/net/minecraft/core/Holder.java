// Stand-in for Minecraft's Holder: a reference to a registered value (not the real class).
package net.minecraft.core;

@FunctionalInterface
public interface Holder<T> {
    T m_203334_(); // value

    static <T> Holder<T> m_205709_(T value) { // direct
        return () -> value;
    }
}
