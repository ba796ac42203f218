// Stand-in for Minecraft's FriendlyByteBuf (1.20.1, SRG names): a growable big-endian byte buffer (no netty) with VarInt, UTF, UUID, NBT and items.
package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private byte[] buf;
    private int reader;
    private int writer;

    public FriendlyByteBuf() { buf = new byte[64]; }

    public int readableBytes() { return writer - reader; }

    private int take(int n) {
        if (writer - reader < n)
            throw new IndexOutOfBoundsException("reading " + n + " bytes, only " + (writer - reader) + " left");
        reader += n;
        return reader - n;
    }

    // ---- netty-like primitives (big-endian) ----
    public FriendlyByteBuf writeByte(int v) {
        if (writer == buf.length) buf = Arrays.copyOf(buf, buf.length * 2);
        buf[writer++] = (byte) v;
        return this;
    }

    public byte readByte() { return buf[take(1)]; }
    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeShort(int v) { return writeByte(v >> 8).writeByte(v); }
    public short readShort() { return (short) ((readByte() & 0xff) << 8 | readByte() & 0xff); }
    public FriendlyByteBuf writeInt(int v) { return writeShort(v >> 16).writeShort(v); }
    public int readInt() { return (readShort() & 0xffff) << 16 | readShort() & 0xffff; }
    public FriendlyByteBuf writeLong(long v) { return writeInt((int) (v >> 32)).writeInt((int) v); }
    public long readLong() { return (long) readInt() << 32 | readInt() & 0xffffffffL; }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    // ---- Minecraft's additions ----
    /** writeVarInt: 7 bits a byte, low first, high bit = more. */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7f) != 0) {
            writeByte(v & 0x7f | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    /** readVarInt */
    public int m_130242_() {
        int v = 0;
        for (int i = 0; ; i++) {
            byte b = readByte();
            v |= (b & 0x7f) << 7 * i;
            if ((b & 0x80) == 0) return v;
            if (i == 4) throw new IllegalStateException("VarInt too big");
        }
    }

    /** writeUtf: VarInt byte length, then UTF-8; at most maxLength characters. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Throws IllegalArgumentException, where Minecraft's writeUtf throws netty's
        // EncoderException.
        if (s.length() > maxLength)
            throw new IllegalArgumentException("String too big (" + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > maxLength * 3)
            throw new IllegalArgumentException("String too big (" + b.length + " bytes encoded, max " + maxLength * 3 + ")");
        m_130130_(b.length);
        for (byte x : b) writeByte(x);
        return this;
    }

    /** readUtf: refuses strings longer than maxLength characters. */
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // Throws IllegalStateException, where Minecraft's readUtf throws netty's DecoderException.
        if (len > maxLength * 3)
            throw new IllegalStateException("Received string of " + len + " bytes, max " + maxLength * 3);
        if (len < 0) throw new IllegalStateException("Received string length less than zero");
        int at = take(len);
        String s = new String(buf, at, len, StandardCharsets.UTF_8);
        if (s.length() > maxLength)
            throw new IllegalStateException("Received string of " + s.length() + " characters, max " + maxLength);
        return s;
    }

    /** writeUUID: two longs. */
    public FriendlyByteBuf m_130077_(UUID id) { return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()); }

    /** readUUID */
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    /** writeNbt: a named root compound in vanilla's binary format; null is written as a single 0. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) return writeByte(0);
        try {
            NbtIo.write(tag, new DataOutputStream(new OutputStream() {
                @Override public void write(int b) { writeByte(b); }
            }));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt: null when a 0 marker was written. */
    public CompoundTag m_130260_() {
        // Reads a compound of any size, unlike Minecraft's readNbt, which limits the tag to about
        // 2 MB with an NbtAccounter.
        if (readByte() == 0) return null;
        reader--;
        try {
            return NbtIo.read(new DataInputStream(new InputStream() {
                @Override public int read() { return reader < writer ? buf[reader++] & 0xff : -1; }
            }));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeItem: present flag, then the stack's saved NBT. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        // Writes the stack's full saved NBT after the flag, unlike Minecraft, which writes the
        // item's registry id, a count byte and then only the stack's tag, so buffers from this
        // stub can't be read by the real class.
        if (stack == null || stack.m_41619_()) return writeBoolean(false);
        return writeBoolean(true).m_130079_(stack.m_41739_(new CompoundTag()));
    }

    /** readItem */
    public ItemStack m_130267_() {
        CompoundTag tag = readBoolean() ? m_130260_() : null;
        return tag == null ? ItemStack.f_41583_ : ItemStack.m_41712_(tag);
    }
}
