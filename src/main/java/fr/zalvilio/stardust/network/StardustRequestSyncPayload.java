/*
 * Payload with no data. write emits no bytes and read returns the shared INSTANCE without
 * consuming any, so the packet's type id alone is the message. Because the record has no
 * components, every instance is equal to INSTANCE.
 */
package fr.zalvilio.stardust.network;

import fr.zalvilio.stardust.StardustMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StardustRequestSyncPayload() implements CustomPacketPayload {
    public static final StardustRequestSyncPayload INSTANCE = new StardustRequestSyncPayload();
    public static final Type<StardustRequestSyncPayload> TYPE = new Type<>(StardustMod.id("request_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StardustRequestSyncPayload> STREAM_CODEC =
        StreamCodec.ofMember(StardustRequestSyncPayload::write, StardustRequestSyncPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Consumes nothing, matching write, which emits nothing, so the buffer stays aligned for
     * whatever follows.
     */
    private static StardustRequestSyncPayload read(RegistryFriendlyByteBuf buf) {
        return INSTANCE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
    }
}
