// Stand-in for Minecraft's InputConstants: key types and named keys (GLFW codes), no input device (not the real class).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1); // UNKNOWN

    public static Key m_84851_(String name) { // getKey(name)
        Key key = Key.BY_NAME.get(name);
        if (key != null) return key;
        for (Type type : Type.values()) {
            String prefix = type.prefix + ".";
            if (name.startsWith(prefix)) {
                String rest = name.substring(prefix.length());
                if (rest.length() == 1) return type.m_84895_(Character.toUpperCase(rest.charAt(0)));
                try {
                    return type.m_84895_(Integer.parseInt(rest));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // An unknown name that cannot be parsed gives the UNKNOWN key in this stub, where the game
        // throws IllegalArgumentException.
        return f_84822_;
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key m_84895_(int value) { // getOrCreate
            return keys.computeIfAbsent(value, v -> {
                String suffix = v == -1 ? "unknown"
                        : this == KEYSYM && (Character.isLetterOrDigit(v) && v < 128) ? String.valueOf((char) Character.toLowerCase(v))
                        : String.valueOf(v);
                return new Key(prefix + "." + suffix, v);
            });
        }
    }

    public static final class Key {
        private static final Map<String, Key> BY_NAME = new HashMap<>();
        private final String name;
        private final int value;

        private Key(String name, int value) {
            this.name = name;
            this.value = value;
            BY_NAME.put(name, this);
        }

        public int m_84873_() { return value; } // getValue

        public String m_84874_() { return name; } // getName
    }
}
