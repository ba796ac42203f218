// Stand-in for Minecraft's KeyMapping (1.20.1, SRG names, Forge constructor): a named key binding matched against key and mouse input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final KeyConflictContext context;
    private final InputConstants.Type type;
    private final int keyCode;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.context = context;
        this.type = type;
        this.keyCode = keyCode;
    }

    /** matches: the key (by key code, or by scan code when the key code is unknown) in an active context. */
    public boolean m_90832_(int keysym, int scancode) {
        boolean hit = keysym == InputConstants.UNKNOWN
                ? type == InputConstants.Type.SCANCODE && keyCode == scancode
                : type == InputConstants.Type.KEYSYM && keyCode == keysym;
        return hit && context.isActive();
    }

    /** matchesMouse: a mouse binding on this button in an active context. */
    public boolean m_90830_(int button) {
        return type == InputConstants.Type.MOUSE && keyCode == button && context.isActive();
    }
}
