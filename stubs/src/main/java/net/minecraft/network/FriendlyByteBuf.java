// Stand-in for Minecraft's FriendlyByteBuf (Minecraft is not served here): var-ints, var-longs,
// UUIDs, floats, ints, longs and UTF-8 strings written to and read from a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Reads and writes var-ints, var-longs and fixed-size values on the wrapped netty buffer, and
 * strings as a var-int byte count followed by UTF-8 bytes.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readVarInt() {
        return (int) readVarNumber(5);
    }

    public void writeVarInt(int value) {
        writeVarNumber(value & 0xFFFFFFFFL);
    }

    public long readVarLong() {
        return readVarNumber(10);
    }

    public void writeVarLong(long value) {
        writeVarNumber(value);
    }

    public float readFloat() {
        return source.readFloat();
    }

    public void writeFloat(float value) {
        source.writeFloat(value);
    }

    public int readInt() {
        return source.readInt();
    }

    public void writeInt(int value) {
        source.writeInt(value);
    }

    public long readLong() {
        return source.readLong();
    }

    public void writeLong(long value) {
        source.writeLong(value);
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public void writeUUID(UUID value) {
        source.writeLong(value.getMostSignificantBits());
        source.writeLong(value.getLeastSignificantBits());
    }

    /**
     * No length limit is checked on either side of a string, unlike the game, which rejects
     * strings over 32767 characters with a DecoderException or EncoderException.
     */
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    // Seven bits a byte, low bits first; the high bit says another byte follows.
    private long readVarNumber(int maxBytes) {
        long value = 0L;
        for (int index = 0; index < maxBytes; index++) {
            byte current = source.readByte();
            value |= (long) (current & 0x7F) << (7 * index);
            if ((current & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarNumber too big");
    }

    private void writeVarNumber(long value) {
        while ((value & ~0x7FL) != 0L) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
    }
}
