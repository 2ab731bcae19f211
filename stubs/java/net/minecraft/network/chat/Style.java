// Stand-in for Minecraft's Style: the look of a piece of text (here only its colour) (not the real class).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null); // EMPTY
    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public TextColor m_131135_() { // getColor (null if none)
        return color;
    }

    public Style m_131148_(TextColor color) { // withColor
        return new Style(color);
    }

    public Style m_178520_(int rgb) { // withColor(int)
        return m_131148_(TextColor.m_131266_(rgb));
    }

    public Style m_131157_(ChatFormatting format) { // applyFormat
        return m_178520_(format.m_126665_());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(s.color, color);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(color);
    }
}
