/*
 * Carries a player's id and name, a list of node ids, the links between them, an active node id
 * and spent experience. Only a buffer StreamCodec is defined, and it writes the fields in
 * declaration order. The compact constructor caps the lists at the same sizes
 * StardustConstellation uses and raises out-of-range numbers to their floors.
 */
package fr.zalvilio.stardust.sky;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record StardustDraft(
        UUID playerId,
        String playerName,
        List<Integer> nodeIds,
        List<StardustLink> links,
        int activeNodeId,
        int xpSpent
) {
    private static final int MAX_NODES = 64;
    private static final int MAX_LINKS = 96;

    public static final StreamCodec<RegistryFriendlyByteBuf, StardustDraft> STREAM_CODEC = StreamCodec.ofMember(
            StardustDraft::write,
            StardustDraft::read
    );

    public StardustDraft {
        // A null player id becomes new UUID(0L, 0L), so writeUUID always has a value to write.
        playerId = playerId == null ? new UUID(0L, 0L) : playerId;
        playerName = playerName == null ? "" : playerName.strip();
        nodeIds = nodeIds == null
                ? List.of()
                : List.copyOf(nodeIds.stream().limit(MAX_NODES).toList());
        links = links == null
                ? List.of()
                : List.copyOf(links.stream().limit(MAX_LINKS).toList());
        // -1 is the lowest value kept, so an id such as -5 becomes -1, and higher ids pass through
        // unchanged.
        activeNodeId = Math.max(-1, activeNodeId);
        xpSpent = Math.max(0, xpSpent);
    }

    private static StardustDraft read(RegistryFriendlyByteBuf buf) {
        UUID playerId = buf.readUUID();
        String playerName = ByteBufCodecs.STRING_UTF8.decode(buf);
        int size = Math.min(buf.readVarInt(), MAX_NODES);
        List<Integer> nodes = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            nodes.add(buf.readVarInt());
        }
        int linkSize = Math.min(buf.readVarInt(), MAX_LINKS);
        List<StardustLink> links = new ArrayList<>(linkSize);
        for (int index = 0; index < linkSize; index++) {
            links.add(StardustLink.STREAM_CODEC.decode(buf));
        }
        // The last two varints are evaluated left to right, activeNodeId and then xpSpent, which
        // is the order write uses.
        return new StardustDraft(playerId, playerName, nodes, links, buf.readVarInt(), buf.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(playerId);
        ByteBufCodecs.STRING_UTF8.encode(buf, playerName);
        buf.writeVarInt(Math.min(nodeIds.size(), MAX_NODES));
        for (int index = 0; index < Math.min(nodeIds.size(), MAX_NODES); index++) {
            buf.writeVarInt(nodeIds.get(index));
        }
        buf.writeVarInt(Math.min(links.size(), MAX_LINKS));
        for (int index = 0; index < Math.min(links.size(), MAX_LINKS); index++) {
            StardustLink.STREAM_CODEC.encode(buf, links.get(index));
        }
        buf.writeVarInt(activeNodeId);
        buf.writeVarInt(xpSpent);
    }
}
