// Stand-in for Minecraft's SoundEvents (1.20.1, SRG names): the sound events the mod plays (ids are best guesses; identity changes no job).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11677_ = of("block.beacon.activate");
    public static final SoundEvent f_11713_ = of("block.enchantment_table.use");
    public static final SoundEvent f_11770_ = of("block.brewing_stand.brew");
    public static final SoundEvent f_11871_ = of("entity.experience_orb.pickup");
    public static final SoundEvent f_11912_ = of("entity.generic.eat");
    public static final SoundEvent f_12275_ = of("entity.player.levelup");
    public static final SoundEvent f_12317_ = of("entity.player.attack.sweep");
    public static final SoundEvent f_12318_ = of("block.smithing_table.use");
    public static final SoundEvent f_12442_ = of("block.stone.place");
    public static final SoundEvent f_12490_ = of("ui.button.click");
    public static final SoundEvent f_12496_ = of("ui.toast.challenge_complete");
    public static final SoundEvent f_12507_ = of("entity.villager.no");
    public static final SoundEvent f_12509_ = of("entity.villager.yes");
    public static final SoundEvent f_144242_ = of("block.amethyst_block.chime");

    /**
     * Each event is a new object that is not put in any registry, unlike vanilla, which registers
     * every sound event.
     */
    private static SoundEvent of(String path) { return new SoundEvent(new ResourceLocation("minecraft", path)); }
}
