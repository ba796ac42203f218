// Stand-in for Mojang's blaze3d PoseStack (1.20.1, SRG names): a stack of 2D AffineTransforms (z is ignored).
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new AffineTransform());
    }

    public void m_85836_() { stack.push(new AffineTransform(stack.peek())); }

    public void m_85849_() {
        if (stack.size() <= 1) throw new IllegalStateException("popPose on an empty pose stack");
        stack.pop();
    }

    public void m_85837_(double x, double y, double z) { stack.peek().translate(x, y); }

    public void m_252880_(float x, float y, float z) { stack.peek().translate(x, y); }

    public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y); }

    /** Host: the current transform (GUI units to GUI units). */
    public AffineTransform last() { return stack.peek(); }
}
