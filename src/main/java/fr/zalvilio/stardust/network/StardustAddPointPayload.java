/*
 * Packet naming a sky node, whether to add or remove it, and the sender's view yaw and pitch. The
 * stream codec writes the node id and action id as var-ints followed by the two floats, and read
 * consumes them in that same order. A null action becomes ADD_POINT in the constructor, and an
 * unknown action id on the wire also decodes to ADD_POINT.
 */
package fr.zalvilio.stardust.network;

import fr.zalvilio.stardust.StardustMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StardustAddPointPayload(int nodeId, Action action, float viewYaw, float viewPitch) implements CustomPacketPayload {
    public static final Type<StardustAddPointPayload> TYPE = new Type<>(StardustMod.id("add_point"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StardustAddPointPayload> STREAM_CODEC =
        StreamCodec.ofMember(StardustAddPointPayload::write, StardustAddPointPayload::read);

    public StardustAddPointPayload {
        action = action == null ? Action.ADD_POINT : action;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static StardustAddPointPayload read(RegistryFriendlyByteBuf buf) {
        int nodeId = buf.readVarInt();
        Action action = Action.byId(buf.readVarInt());
        return new StardustAddPointPayload(nodeId, action, buf.readFloat(), buf.readFloat());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.nodeId);
        buf.writeVarInt(this.action.id);
        buf.writeFloat(this.viewYaw);
        buf.writeFloat(this.viewPitch);
    }

    public enum Action {
        ADD_POINT(0),
        REMOVE_POINT(1);

        /**
         * This explicit wire id is sent instead of the ordinal, so reordering the constants does
         * not change the encoding.
         */
        private final int id;

        Action(int id) {
            this.id = id;
        }

        private static Action byId(int id) {
            for (Action action : values()) {
                if (action.id == id) {
                    return action;
                }
            }
            return ADD_POINT;
        }
    }
}
