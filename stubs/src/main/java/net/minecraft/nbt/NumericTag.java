// Stand-in for Minecraft's NumericTag (1.20.1): base of the immutable number tags, readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    private boolean decimal() { return getAsNumber() instanceof Double || getAsNumber() instanceof Float; }
    public long getAsLong() { return decimal() ? (long) Math.floor(getAsDouble()) : getAsNumber().longValue(); }
    public int getAsInt() { return decimal() ? (int) Math.floor(getAsDouble()) : getAsNumber().intValue(); }
    public byte getAsByte() { return (byte) getAsInt(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }

    @Override public NumericTag copy() { return this; }
}
