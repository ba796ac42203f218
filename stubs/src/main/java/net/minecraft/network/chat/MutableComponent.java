// Stand-in for Minecraft's MutableComponent (1.20.1, SRG names): a literal text component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String text) { this.text = Objects.requireNonNull(text); }

    /** append */
    public MutableComponent m_7220_(Component c) {
        // A null sibling throws here; Minecraft's append adds it unchecked.
        siblings.add(Objects.requireNonNull(c));
        return this;
    }

    /** append (literal) */
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }

    /** withStyle: a colour replaces the colour, RESET clears it (formats are not kept). */
    public MutableComponent m_130940_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) {
            color = null;
        } else if (f.isColor()) {
            color = f;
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
        return c;
    }

    @Override public String text() { return text; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Integer color() { return color == null ? null : color.getColor(); }
}
