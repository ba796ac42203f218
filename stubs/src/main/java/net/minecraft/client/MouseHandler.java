// Stand-in for Minecraft's MouseHandler (1.20.1, SRG names): the mouse position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double m_91589_() { return xpos; }

    public double m_91594_() { return ypos; }

    /** Host: set the position in window pixels. */
    public void setPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
