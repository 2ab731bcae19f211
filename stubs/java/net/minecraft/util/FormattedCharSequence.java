// Stand-in for Minecraft's FormattedCharSequence: one line of text ready to draw (here just its characters) (not the real class).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = () -> ""; // EMPTY

    /** The characters of the sequence. */
    String text();
}
