// Stand-in for Minecraft's Screen: children and renderables, size, init, input dispatch to children and focus (not the real class).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class Screen {
    protected final Component f_96539_; // title
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    protected Minecraft f_96541_; // minecraft
    protected Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height
    @Nullable
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Minecraft getMinecraft() { return f_96541_; }

    /**
     * Unlike Forge's Screen, no Init events are posted around the init step here.
     */
    public final void m_6575_(Minecraft minecraft, int width, int height) { // init(minecraft, width, height)
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    public void m_6574_(Minecraft minecraft, int width, int height) { m_6575_(minecraft, width, height); } // resize

    protected void m_7856_() { } // init

    public List<? extends GuiEventListener> m_6702_() { return children; } // children

    /**
     * The widget is not also registered for narration here, unlike Minecraft's Screen.
     */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) { // addRenderableWidget
        renderables.add(widget);
        return m_7787_(widget);
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) { return m_142416_(widget); }

    protected <T extends GuiEventListener> T m_7787_(T widget) { // addWidget
        children.add(widget);
        return widget;
    }

    protected void m_169411_(GuiEventListener widget) { // removeWidget
        children.remove(widget);
        renderables.remove(widget);
        if (focused == widget) focused = null;
    }

    protected void m_169413_() { // clearWidgets
        children.clear();
        renderables.clear();
    }

    /** The host's entry point for drawing a frame; overrides of m_88315_ run inside it. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        for (Renderable renderable : new ArrayList<>(renderables)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics graphics) { } // renderBackground: a plain dark fill, not drawn here

    public void m_7522_(@Nullable GuiEventListener listener) { // setFocused
        if (focused != null && focused != listener) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) { // mouseReleased
        dragging = false;
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { // mouseDragged
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) { // mouseScrolled
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6050_(mouseX, mouseY, delta);
    }

    public void m_94757_(double mouseX, double mouseY) { } // mouseMoved

    /**
     * Tab and arrow-key focus navigation are missing from this stub; Minecraft's Screen uses those
     * keys to move focus between children when the focused child does not take the key.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_7920_(int keyCode, int scanCode, int modifiers) { // keyReleased
        return focused != null && focused.m_7920_(keyCode, scanCode, modifiers);
    }

    public boolean m_5534_(char codePoint, int modifiers) { // charTyped
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    @Nullable
    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) {
            if (child.m_5953_(mouseX, mouseY)) return child;
        }
        return null;
    }

    public boolean m_6913_() { return true; } // shouldCloseOnEsc

    public void m_7379_() { f_96541_.m_91152_(null); } // onClose

    public boolean m_7043_() { return true; } // isPauseScreen

    public void m_86600_() { } // tick

    public void m_7861_() { } // removed

    public static boolean m_96638_() { return Minecraft.m_91087_().isKeyDown(340) || Minecraft.m_91087_().isKeyDown(344); } // hasShiftDown
}
