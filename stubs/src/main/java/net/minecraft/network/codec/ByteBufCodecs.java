// Stand-in for Minecraft's ByteBufCodecs (Minecraft is not served here): the UTF-8 string codec, a
// var-int length then the bytes.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 =
        StreamCodec.ofMember((value, buf) -> buf.writeUtf(value), FriendlyByteBuf::readUtf);

    private ByteBufCodecs() {
    }
}
