// Stand-in for Minecraft's LanguageManager: remembers the selected language code (not the real class).
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String m_264236_() { return selected; } // getSelected

    public void m_264110_(String code) { this.selected = code; } // setSelected
}
