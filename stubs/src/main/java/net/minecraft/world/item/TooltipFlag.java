// Stand-in for Minecraft's TooltipFlag (1.20.1, SRG names): normal or advanced tooltips.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** Host: advanced tooltips (F3+H). */
    boolean isAdvanced();

    record Default(boolean advanced) implements TooltipFlag {
        /** NORMAL */
        public static final Default f_256752_ = new Default(false);

        @Override
        public boolean isAdvanced() { return advanced; }
    }
}
