// Stand-in for Minecraft's GuiGraphics: draws nothing, but records every text it is asked to draw in drawnText (not the real class).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;

public class GuiGraphics {
    /** Every string, component, tooltip line and item count drawn, in drawing order. */
    public final List<String> drawnText = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; } // pose

    public void m_280262_() { } // flush

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { // drawString
        drawnText.add(text);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { // drawString(Component)
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { // drawString(sequence)
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) { // drawCenteredString
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) { // drawCenteredString(Component)
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /**
     * Fill, scissor and blit calls leave no trace, so drawnText cannot show which shapes or
     * textures a screen drew.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { } // fill

    public void m_280588_(int x1, int y1, int x2, int y2) { } // enableScissor

    public void m_280618_() { } // disableScissor

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { } // blit

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) { } // blit

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int texWidth, int texHeight) { } // blit (scaled)

    public void m_280398_(ResourceLocation texture, int x, int y, int blitOffset, float u, float v,
                          int width, int height, int texWidth, int texHeight) { } // blit (with z)

    public void m_280480_(ItemStack stack, int x, int y) { } // renderItem: no model drawn

    public void m_280203_(ItemStack stack, int x, int y) { } // renderFakeItem: no model drawn

    public void m_280370_(Font font, ItemStack stack, int x, int y) { // renderItemDecorations: the count label
        // Only the count is drawn, at x + 17, where Minecraft right-aligns it by its width and
        // also draws the durability bar and cooldown overlay.
        if (!stack.m_41619_() && stack.m_41613_() != 1) m_280056_(font, String.valueOf(stack.m_41613_()), x + 17, y + 9, 0xFFFFFF, true);
    }

    public void m_280557_(Font font, Component text, int x, int y) { // renderTooltip
        tooltip(ItemStack.f_41583_, List.of(text.getString()), x, y);
    }

    public void m_280153_(Font font, ItemStack stack, int x, int y) { // renderTooltip(item)
        // Only the hover name is shown, unlike Minecraft, which builds the item's full tooltip
        // lines.
        tooltip(stack, List.of(stack.m_41786_().getString()), x, y);
    }

    public void m_280666_(Font font, List<Component> lines, int x, int y) { // renderComponentTooltip
        tooltip(ItemStack.f_41583_, lines.stream().map(Component::getString).toList(), x, y);
    }

    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int x, int y) { // renderTooltip(lines, image)
        // The image is dropped here, where Minecraft draws it beneath the text lines.
        m_280666_(font, lines, x, y);
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) { // renderTooltip(sequences)
        tooltip(ItemStack.f_41583_, lines.stream().map(FormattedCharSequence::text).toList(), x, y);
    }

    /** Forge's RenderTooltipEvent.Pre comes first; a cancelled tooltip is not drawn. */
    private void tooltip(ItemStack stack, List<String> lines, int x, int y) {
        if (lines.isEmpty() || MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(stack, x, y))) return;
        drawnText.addAll(lines);
    }
}
