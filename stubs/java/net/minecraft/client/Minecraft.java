// Stand-in for Minecraft's Minecraft: the client singleton with its level, player, screen, font, options and plain input entry points (not the real class).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;
    @Nullable
    public ClientLevel f_91073_; // level
    @Nullable
    public LocalPlayer f_91074_; // player
    @Nullable
    public Screen f_91080_; // screen
    public final Font f_91062_ = new Font(); // font
    public final Options f_91066_; // options
    @Nullable
    public Entity f_91076_; // crosshairPickEntity
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(this); // gameMode
    private final Window window = new Window(1L, 640, 360);
    private final LanguageManager languageManager = new LanguageManager();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ClassPathResourceManager();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final Set<Integer> keysDown = new HashSet<>();
    private double mouseX;
    private double mouseY;

    /** Host start: creates the client; options.txt lives in gameDirectory (load it with f_91066_.m_92140_()). */
    public Minecraft(File gameDirectory) {
        this.f_91066_ = new Options(this, gameDirectory);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; } // getInstance

    public Window m_91268_() { return window; } // getWindow

    public LanguageManager m_91102_() { return languageManager; } // getLanguageManager

    public SoundManager m_91106_() { return soundManager; } // getSoundManager

    public ResourceManager m_91098_() { return resourceManager; } // getResourceManager

    /** Host: the client's resource reload listeners (the mods add theirs through RegisterClientReloadListenersEvent). */
    public List<PreparableReloadListener> reloadListeners() { return reloadListeners; }

    /** Host: a resource reload (at start, and when the language changes): each listener reloads once, in order. */
    public void reloadResources() {
        for (PreparableReloadListener listener : reloadListeners) listener.reload(resourceManager);
    }

    public float getPartialTick() { return 0F; }

    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); } // isPaused: a pause screen stops the integrated server

    public void m_5741_(int width, int height) { // resizeDisplay: the window got a new size; the screen re-lays out
        window.setGuiScaledSize(width, height);
        if (f_91080_ != null) f_91080_.m_6574_(this, width, height);
    }

    public void m_91152_(@Nullable Screen screen) { // setScreen
        Screen old = f_91080_;
        if (screen != null && MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(old, screen))) return;
        if (old != null && screen != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** One client tick: the server's menu contents arrive, Forge's START event, the screen's tick, then END. */
    public void tick() {
        f_91072_.syncMenu();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Draws the current screen once at the last mouse position; the returned graphics holds the drawn text. */
    public GuiGraphics renderScreen() {
        GuiGraphics graphics = new GuiGraphics();
        Screen screen = f_91080_;
        if (screen != null) {
            int mx = (int) mouseX;
            int my = (int) mouseY;
            screen.render(graphics, mx, my, getPartialTick());
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mx, my));
        }
        return graphics;
    }

    public void mouseMoved(double x, double y) {
        mouseX = x;
        mouseY = y;
        GLFW.glfwSetCursorPos(window.m_85439_(), x, y);
        if (f_91080_ != null) f_91080_.m_94757_(x, y);
    }

    public boolean mouseClicked(double x, double y, int button) {
        mouseMoved(x, y);
        Screen screen = f_91080_;
        if (screen == null || MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) return false;
        return screen.m_6375_(x, y, button);
    }

    public boolean mouseReleased(double x, double y, int button) {
        mouseMoved(x, y);
        Screen screen = f_91080_;
        if (screen == null || MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button))) return false;
        return screen.m_6348_(x, y, button);
    }

    public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
        mouseMoved(x, y);
        Screen screen = f_91080_;
        if (screen == null || MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, x, y))) return false;
        return screen.m_7979_(x, y, button, dragX, dragY);
    }

    public boolean mouseScrolled(double x, double y, double delta) {
        mouseMoved(x, y);
        Screen screen = f_91080_;
        if (screen == null || MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, delta))) return false;
        return screen.m_6050_(x, y, delta);
    }

    /** A key goes to the open screen; with no screen it counts as a click of the key mappings bound to it. */
    public boolean keyPressed(int keyCode) {
        keysDown.add(keyCode);
        if (f_91080_ != null) return f_91080_.m_7933_(keyCode, 0, modifiers());
        KeyMapping.m_90835_(InputConstants.Type.KEYSYM.m_84895_(keyCode));
        return true;
    }

    public boolean keyReleased(int keyCode) {
        keysDown.remove(keyCode);
        return f_91080_ != null && f_91080_.m_7920_(keyCode, 0, modifiers());
    }

    public boolean charTyped(char codePoint) {
        return f_91080_ != null && f_91080_.m_5534_(codePoint, modifiers());
    }

    public boolean isKeyDown(int keyCode) { return keysDown.contains(keyCode); }

    private int modifiers() {
        return (isKeyDown(340) || isKeyDown(344) ? 1 : 0) | (isKeyDown(341) || isKeyDown(345) ? 2 : 0)
                | (isKeyDown(342) || isKeyDown(346) ? 4 : 0);
    }
}
