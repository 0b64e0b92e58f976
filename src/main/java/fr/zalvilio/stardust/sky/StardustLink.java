/*
 * Joins two star nodes by id. Both encodings store the pair in from-then-to order, and the
 * constructor raises negative ids to 0, so a link decoded from either form never holds a negative
 * id.
 */
package fr.zalvilio.stardust.sky;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record StardustLink(int fromNodeId, int toNodeId) {
    public static final Codec<StardustLink> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("from").forGetter(StardustLink::fromNodeId),
            Codec.INT.fieldOf("to").forGetter(StardustLink::toNodeId)
    ).apply(instance, StardustLink::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, StardustLink> STREAM_CODEC = StreamCodec.ofMember(
            StardustLink::write,
            StardustLink::read
    );

    public StardustLink {
        fromNodeId = Math.max(0, fromNodeId);
        toNodeId = Math.max(0, toNodeId);
    }

    /**
     * Direction is ignored, so a link from 3 to 7 also connects 7 and 3.
     */
    public boolean connects(int firstNodeId, int secondNodeId) {
        return fromNodeId == firstNodeId && toNodeId == secondNodeId
                || fromNodeId == secondNodeId && toNodeId == firstNodeId;
    }

    /**
     * Reads the two varints in the same from-then-to order that write uses.
     */
    private static StardustLink read(RegistryFriendlyByteBuf buf) {
        return new StardustLink(buf.readVarInt(), buf.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(fromNodeId);
        buf.writeVarInt(toNodeId);
    }
}
