// Stand-in for Minecraft's TextColor: an RGB text colour (not the real class).
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor m_131266_(int rgb) { // fromRgb
        return new TextColor(rgb & 0xFFFFFF);
    }

    public int m_131265_() { // getValue
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor t && t.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.format("#%06X", value);
    }
}
