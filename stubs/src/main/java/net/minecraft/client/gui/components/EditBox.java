// Stand-in for Minecraft's EditBox (1.20.1, SRG names): a one-line text field with cursor, filter, max length and responder.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: ignored when the filter refuses it; cut to the max length; cursor to the end. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String m_94155_() { return value; }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, value.length());
            changed();
        }
    }

    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    public void m_257771_(Component hint) { this.hint = hint; }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private void insert(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (text.length() > room) text = text.substring(0, room);
        String next = value.substring(0, cursor) + text + value.substring(cursor);
        if (!filter.test(next)) return;
        value = next;
        cursor += text.length();
        changed();
    }

    private void delete(int from, int to) {
        from = Math.max(0, from);
        to = Math.min(value.length(), to);
        if (from >= to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
        changed();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!visible || !isMouseOver(mouseX, mouseY)) return false;
        int left = bordered ? x + 4 : x;
        int start = firstShown();
        // The cursor is placed using a fixed 6 px per character and moves for any button, whereas
        // Minecraft measures the text with the font and reacts only to the left button.
        cursor = Math.max(0, Math.min(value.length(), start + (int) Math.round((mouseX - left) / 6.0)));
        return button == 0;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!visible || !isFocused() || !active) return false;
        if (c < ' ' || c == 127 || c == '\u00a7') return false;
        insert(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) return false;
        // Modifiers are ignored, so this stub has no selection with Shift, no word jumps or word
        // deletes with Control, and no select-all, copy, paste or cut shortcuts, all of which
        // Minecraft's EditBox handles.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> delete(cursor - 1, cursor);
            case GLFW.GLFW_KEY_DELETE -> delete(cursor, cursor + 1);
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    private int innerWidth() { return bordered ? width - 8 : width; }

    private int firstShown() {
        int chars = Math.max(1, innerWidth() / 6);
        return Math.max(0, Math.min(cursor, value.length()) - chars);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x;
        int ty = bordered ? y + (height - 8) / 2 : y;
        int start = firstShown();
        int chars = Math.max(1, innerWidth() / 6);
        String shown = value.substring(start, Math.min(value.length(), start + chars));
        g.m_280056_(font, shown, tx, ty, 0xE0E0E0, true);
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.m_280056_(font, hint.getString(), tx, ty, 0xFF808080, false);
        }
        // The cursor is drawn on every frame while the field is focused, while Minecraft's text
        // field makes it blink.
        if (isFocused()) {
            int cx = tx + 6 * (cursor - start);
            if (cursor >= value.length()) g.m_280056_(font, "_", cx, ty, 0xFFD0D0D0, true);
            else g.m_280509_(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
