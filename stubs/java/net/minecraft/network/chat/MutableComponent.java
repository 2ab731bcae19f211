// Stand-in for Minecraft's MutableComponent: literal text or a translation key with arguments, a style and appended siblings (not the real class).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The text of this component alone, without siblings. */
    private String contents() {
        if (key == null) return text;
        String pattern = Language.m_128107_().getOrDefault(key);
        if (args.length == 0) return pattern;
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // Minecraft resolves translation patterns with its own parser, which handles only %s,
            // numbered %n$s and %%, and keeps arguments as styled components; this stub uses
            // String.format on plain strings.
            return String.format(pattern, resolved);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public Style m_7383_() { // getStyle
        return style;
    }

    @Override
    public MutableComponent m_6881_() { // copy
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent m_7220_(Component sibling) { // append
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_6270_(Style style) { // setStyle
        this.style = style;
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) { // withStyle(op)
        return m_6270_(op.apply(style));
    }

    public MutableComponent m_130940_(ChatFormatting format) { // withStyle(format)
        return m_6270_(style.m_131157_(format));
    }

    @Override
    public String toString() {
        // Minecraft's MutableComponent.toString gives a debug form of contents, siblings and
        // style, not the resolved text.
        return getString();
    }
}
