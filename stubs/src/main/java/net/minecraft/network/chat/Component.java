// Stand-in for Minecraft's Component (1.20.1, SRG names): chat text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }

    /** copy: same text, style and siblings, in a new mutable component. */
    MutableComponent m_6881_();

    /** Host: this component's own text, without siblings. */
    String text();

    /** Host: the appended components. */
    List<Component> getSiblings();

    /** Host: RGB of this component's own ChatFormatting colour, or null. */
    Integer color();

    /** The plain text of this component and its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((text, rgb) -> sb.append(text));
        return sb.toString();
    }

    /** Host: each piece of text in order with its effective RGB colour (inherited from parents; null = default). */
    default void visit(BiConsumer<String, Integer> out) { visit(out, null); }

    private void visit(BiConsumer<String, Integer> out, Integer inherited) {
        Integer rgb = color() != null ? color() : inherited;
        if (!text().isEmpty()) out.accept(text(), rgb);
        for (Component c : getSiblings()) c.visit(out, rgb);
    }
}
