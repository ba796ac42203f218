// Stand-in for Minecraft's SoundInstance (1.20.1): a sound to be played, with host accessors.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    /** Host: the sound event. */
    SoundEvent getSound();
}
