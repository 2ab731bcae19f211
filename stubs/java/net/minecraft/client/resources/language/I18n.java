// Stand-in for Minecraft's I18n: formats a translation key through Language (not the real class).
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public class I18n {
    public static String m_118938_(String key, Object... args) { // get
        return Component.m_237110_(key, args).getString();
    }
}
