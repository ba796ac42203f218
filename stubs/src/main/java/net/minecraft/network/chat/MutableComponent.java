// Stand-in for Minecraft's MutableComponent (1.20.1, SRG names): a literal text component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;
    private final EnumSet<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text) { this.text = Objects.requireNonNull(text); }

    /** append */
    public MutableComponent m_7220_(Component c) {
        siblings.add(Objects.requireNonNull(c));
        return this;
    }

    /** append (literal) */
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }

    /** withStyle: a colour replaces the colour, a format is added, RESET clears both. */
    public MutableComponent m_130940_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) {
            color = null;
            formats.clear();
        } else if (f.isColor()) {
            color = f;
        } else {
            formats.add(f);
        }
        return this;
    }

    /** withStyle (several) */
    public MutableComponent m_130944_(ChatFormatting... fs) {
        for (ChatFormatting f : fs) m_130940_(f);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text);
        c.siblings.addAll(siblings);
        c.color = color;
        c.formats.addAll(formats);
        return c;
    }

    @Override public String text() { return text; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Integer color() { return color == null ? null : color.getColor(); }
    @Override public boolean has(ChatFormatting f) { return f == color || formats.contains(f); }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && text.equals(c.text) && color == c.color
            && formats.equals(c.formats) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return Objects.hash(text, color, formats, siblings); }

    /** The plain text, as getString(). */
    @Override public String toString() { return getString(); }
}
