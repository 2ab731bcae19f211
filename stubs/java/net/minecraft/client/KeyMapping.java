// Stand-in for Minecraft's KeyMapping: a named key binding that counts presses of its key (not the real class).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.m_84895_(keyCode);
        ALL.add(this);
    }

    public InputConstants.Key getKey() { return key; }

    public String m_90860_() { return name; } // getName

    public void m_90848_(InputConstants.Key key) { this.key = key; } // setKey

    public String m_90865_() { return key.m_84874_(); } // saveString

    public boolean m_90859_() { // consumeClick
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public static void m_90835_(InputConstants.Key key) { // click
        if (key == InputConstants.f_84822_) return;
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.clickCount++;
        }
    }
}
