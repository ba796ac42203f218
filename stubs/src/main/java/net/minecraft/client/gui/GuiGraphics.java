// Stand-in for Minecraft's GuiGraphics (1.20.1, SRG names): GUI drawing with Java2D on a BufferedImage at the GUI scale.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private static final Font FONT = new Font();
    private final BufferedImage image;
    private final Graphics2D g;
    private final AffineTransform base;
    private final PoseStack pose = new PoseStack();
    /** Tooltips are drawn last, above everything else, as vanilla draws them at z 400. */
    private final List<Runnable> deferred = new ArrayList<>();
    /** Host: every string drawn, in drawing order, so a test can read what the screen shows. */
    public final List<String> drawnText = new ArrayList<>();

    /** Host: draws on the image; one GUI unit is scale pixels. */
    public GuiGraphics(BufferedImage image, int scale) {
        this.image = image;
        this.g = image.createGraphics();
        this.base = AffineTransform.getScaleInstance(scale, scale);
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(AWT_FONT);
    }

    public PoseStack m_280168_() { return pose; }

    public int guiWidth() { return (int) (image.getWidth() / base.getScaleX()); }

    public int guiHeight() { return (int) (image.getHeight() / base.getScaleY()); }

    private void applyPose() {
        AffineTransform t = new AffineTransform(base);
        t.concatenate(pose.last());
        g.setTransform(t);
    }

    /** fill: a rectangle between the corners, alpha blended (alpha 0 draws nothing). */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        if ((argb >>> 24) == 0) return;
        applyPose();
        g.setColor(new Color(argb, true));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    /** drawString: returns the x after the text (plus one with a shadow). */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        drawnText.add(text);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        applyPose();
        if (shadow) drawChars(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | (color & 0xFF000000));
        drawChars(text, x, y, color);
        return x + FONT.m_92895_(text) + (shadow ? 1 : 0);
    }

    private void drawChars(String text, int x, int y, int argb) {
        g.setColor(new Color(argb, true));
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ') g.drawString(String.valueOf(c), x + 6 * i, y + 7);
        }
    }

    /** drawCenteredString: with a shadow, centred on centreX. */
    public void m_280137_(Font font, String text, int centreX, int y, int color) {
        m_280056_(font, text, centreX - font.m_92895_(text) / 2, y, color, true);
    }

    /** renderItem: a 16x16 box coloured by the item id, labelled with the first letters of its path. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id == null ? "?" : id.m_135815_();
        int hue = path.hashCode();
        Color c = Color.getHSBColor((hue & 0xFFFF) / 65535f, 0.45f, 0.55f);
        int rgb = c.getRGB() & 0xFFFFFF;
        m_280509_(x, y, x + 16, y + 16, 0xFF000000 | rgb);
        int edge = 0xFF000000 | (c.brighter().getRGB() & 0xFFFFFF);
        m_280509_(x, y, x + 16, y + 1, edge);
        m_280509_(x, y, x + 1, y + 16, edge);
        m_280509_(x + 15, y, x + 16, y + 16, 0xFF202020);
        m_280509_(x, y + 15, x + 16, y + 16, 0xFF202020);
        String label = itemLabel(path);
        m_280056_(null, label, x + 8 - 3 * label.length(), y + 4, 0xFFFFFFFF, true);
    }

    private static String itemLabel(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String[] words = name.split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty() && sb.length() < 2) sb.append(Character.toUpperCase(w.charAt(0)));
        }
        if (sb.length() < 2 && name.length() > 1) sb.append(name.charAt(1));
        return sb.length() == 0 ? "?" : sb.toString();
    }

    /** renderItemDecorations: the count (when not 1) and a durability bar when damaged. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        if (stack.m_41763_() && stack.m_41773_() > 0 && stack.m_41776_() > 0) {
            int max = stack.m_41776_();
            int damage = Math.min(stack.m_41773_(), max);
            int w = Math.round(13f - damage * 13f / max);
            float f = Math.max(0f, (max - damage) / (float) max);
            m_280509_(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            m_280509_(x + 2, y + 13, x + 2 + w, y + 14, 0xFF000000 | (Color.HSBtoRGB(f / 3f, 1f, 1f) & 0xFFFFFF));
        }
        if (stack.m_41613_() != 1) {
            String count = String.valueOf(stack.m_41613_());
            m_280056_(font, count, x + 19 - 2 - FONT.m_92895_(count), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    /** renderTooltip of one line. */
    public void m_280557_(Font font, Component text, int x, int y) {
        m_280666_(font, List.of(text), x, y);
    }

    /** renderTooltip of lines with an optional image part (not drawn). */
    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        m_280666_(font, lines, x, y);
    }

    /** renderComponentTooltip: a box of lines next to the mouse, drawn after the rest of the frame. */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines == null || lines.isEmpty()) return;
        List<Component> copy = List.copyOf(lines);
        AffineTransform at = new AffineTransform(pose.last());
        deferred.add(() -> {
            pose.m_85836_();
            pose.last().setTransform(at);
            drawTooltip(font == null ? FONT : font, copy, mouseX, mouseY);
            pose.m_85849_();
        });
    }

    private void drawTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int w = 0;
        for (Component c : lines) w = Math.max(w, font.m_92895_(c.getString()));
        int h = lines.size() == 1 ? 8 : 10 * lines.size();
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + w > guiWidth()) x = Math.max(mouseX - 24 - w, 4);
        if (y + h + 3 > guiHeight()) y = guiHeight() - h - 3;
        if (y < 4) y = 4;
        int bg = 0xF0100010;
        m_280509_(x - 3, y - 4, x + w + 3, y - 3, bg);
        m_280509_(x - 3, y + h + 3, x + w + 3, y + h + 4, bg);
        m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, bg);
        m_280509_(x - 4, y - 3, x - 3, y + h + 3, bg);
        m_280509_(x + w + 3, y - 3, x + w + 4, y + h + 3, bg);
        m_280509_(x - 3, y - 3, x + w + 3, y - 2, 0x505000FF);
        m_280509_(x - 3, y + h + 2, x + w + 3, y + h + 3, 0x5028007F);
        m_280509_(x - 3, y - 2, x - 2, y + h + 2, 0x505000FF);
        m_280509_(x + w + 2, y - 2, x + w + 3, y + h + 2, 0x505000FF);
        int ty = y;
        for (int i = 0; i < lines.size(); i++) {
            Component c = lines.get(i);
            Integer color = c.color();
            m_280056_(font, c.getString(), x, ty, color == null ? 0xFFFFFFFF : color, true);
            ty += i == 0 ? 12 : 10;
        }
    }

    /** Host: draws the tooltips queued so far (they go above everything drawn before). */
    public void flush() {
        List<Runnable> now = new ArrayList<>(deferred);
        deferred.clear();
        now.forEach(Runnable::run);
    }

    /** Host: draws what is left and releases the Java2D context. */
    public void close() {
        flush();
        g.dispose();
    }
}
