// Stand-in for Minecraft's FloatTag (1.20.1): an immutable NBT float (type 5).
package net.minecraft.nbt;

/**
 * Each valueOf call builds a new tag, while vanilla reuses one for 0.0f.
 */
public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public byte getId() { return 5; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeFloat(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "f"; }
}
