// Stand-in for Minecraft's SoundInstance (1.20.1): a sound to be played, with host accessors.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** Host: the sound event. */
    SoundEvent getSound();

    SoundSource getSource();

    float getVolume();

    float getPitch();
}
