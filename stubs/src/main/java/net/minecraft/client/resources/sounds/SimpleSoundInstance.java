// Stand-in for Minecraft's SimpleSoundInstance (1.20.1, SRG names): a plain sound with source, volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.sound = sound;
    }

    /** forUI: a master-channel UI sound at volume 0.25 */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, 0.25F, pitch);
    }

    /** forUI (the holder flavour in vanilla) */
    public static SimpleSoundInstance m_263171_(SoundEvent sound, float pitch) {
        return m_119752_(sound, pitch);
    }

    @Override public SoundEvent getSound() { return sound; }
}
