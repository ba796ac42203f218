// Stand-in for Minecraft's Font (1.20.1, SRG names): a fixed-width font, 6 GUI px a character and 9 px a line.
package net.minecraft.client.gui;

public class Font {
    /** width of the text in GUI px */
    public int m_92895_(String text) {
        return text == null ? 0 : 6 * text.length();
    }
}
