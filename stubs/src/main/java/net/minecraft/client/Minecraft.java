// Stand-in for Minecraft's client Minecraft (1.20.1, SRG names): the client with its window, screen, input and rendering, driven by host calls.
package net.minecraft.client;

import java.util.List;

import com.mojang.blaze3d.platform.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    public Player f_91074_;
    public Screen f_91080_;
    /** Host: the strings drawn in the last rendered frame. */
    public List<String> lastFrameText = List.of();
    public final Font f_91062_ = new Font();
    public final MouseHandler f_91067_ = new MouseHandler();
    private final Window window = new Window(1L, 1280, 720, 2);
    private final SoundManager soundManager = new SoundManager();
    private boolean closingMenu;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }

    public SoundManager m_91106_() { return soundManager; }

    /** setScreen: the old screen is removed (a container screen closes its menu when leaving to no screen
     *  or to another container screen, as the server would), the new one is initialised at the GUI size. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != screen && !closingMenu && old instanceof AbstractContainerScreen<?> acs
                && (screen == null || screen instanceof AbstractContainerScreen<?>)
                && f_91074_ != null && f_91074_.f_36096_ == acs.m_6262_()) {
            closingMenu = true;
            try {
                f_91074_.m_6915_();
            } finally {
                closingMenu = false;
            }
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6574_(this, window.m_85445_(), window.m_85446_());
        }
    }

    // ---- host input ----

    /** Host: the server closed the menu of the open container screen (like a close packet): drop the screen. */
    private void syncClosedMenu() {
        if (f_91080_ instanceof AbstractContainerScreen<?> acs && f_91074_ != null
                && f_91074_.f_36096_ != acs.m_6262_()) {
            m_91152_(null);
        }
    }

    /** Host: a key press; GLFW_MOD_SHIFT in mods counts as shift held during the press. */
    public void pressKey(int glfwKey, int mods) {
        syncClosedMenu();
        boolean fakeShift = (mods & GLFW.GLFW_MOD_SHIFT) != 0 && !Screen.m_96638_();
        if (fakeShift) window.heldKeys.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        window.heldKeys.add(glfwKey);
        try {
            Screen screen = f_91080_;
            if (screen == null) {
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key(glfwKey, 0, GLFW.GLFW_PRESS, mods));
            } else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, glfwKey, 0, mods))) {
                screen.m_7933_(glfwKey, 0, mods);
            }
        } finally {
            if (fakeShift) window.heldKeys.remove(GLFW.GLFW_KEY_LEFT_SHIFT);
        }
    }

    /** Host: a key release. */
    public void releaseKey(int glfwKey) {
        window.heldKeys.remove(glfwKey);
        if (f_91080_ == null) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(glfwKey, 0, GLFW.GLFW_RELEASE, 0));
        }
    }

    /** Host: a typed character goes to the open screen. */
    public void typeChar(char c) {
        syncClosedMenu();
        if (f_91080_ != null) f_91080_.m_5534_(c, 0);
    }

    /** Host: press and release a mouse button at GUI coordinates, after a frame drawn with the mouse there
     *  (the game draws every frame, and screens update what they show while drawing). */
    public void click(double guiX, double guiY, int button) {
        syncClosedMenu();
        moveMouse(guiX, guiY);
        Screen screen = f_91080_;
        if (screen == null) return;
        render();
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, guiX, guiY, button))) {
            screen.m_6375_(guiX, guiY, button);
        }
        if (f_91080_ != null) f_91080_.m_6348_(guiX, guiY, button);
    }

    /** Host: move the mouse to GUI coordinates. */
    public void moveMouse(double guiX, double guiY) {
        int s = window.getGuiScale();
        f_91067_.setPos(guiX * s, guiY * s);
    }

    /** Host: scroll the wheel at GUI coordinates. */
    public void scroll(double guiX, double guiY, double delta) {
        syncClosedMenu();
        moveMouse(guiX, guiY);
        if (f_91080_ != null) f_91080_.m_6050_(guiX, guiY, delta);
    }

    /** Host: one client tick. */
    public void tick() {
        syncClosedMenu();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Host: the mouse position in GUI coordinates, as vanilla passes it to screens. */
    public int mouseGuiX() { return (int) (f_91067_.m_91589_() * window.m_85445_() / window.m_85443_()); }

    public int mouseGuiY() { return (int) (f_91067_.m_91594_() * window.m_85446_() / window.m_85444_()); }

    /** Host: draws one frame (a plain backdrop for the world, then the open screen) and returns it. */
    public BufferedImage render() {
        syncClosedMenu();
        BufferedImage image = new BufferedImage(window.m_85443_(), window.m_85444_(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(image, window.getGuiScale());
        g.m_280509_(0, 0, window.m_85445_(), window.m_85446_() * 2 / 3, 0xFF7A9CC6);
        g.m_280509_(0, window.m_85446_() * 2 / 3, window.m_85445_(), window.m_85446_(), 0xFF4E7A36);
        Screen screen = f_91080_;
        if (screen != null) {
            int mx = mouseGuiX(), my = mouseGuiY();
            screen.m_88315_(g, mx, my, 0f);
            g.flush();
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mx, my, 0f));
        }
        g.close();
        lastFrameText = g.drawnText;
        return image;
    }

    /** Host: renders a frame and saves it as PNG. */
    public void screenshot(Path png) {
        try {
            if (png.getParent() != null) Files.createDirectories(png.getParent());
            ImageIO.write(render(), "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
