/*
 * Snapshot of the whole sky: a seed plus lists of nodes, constellations, proposals, direction
 * markers and drafts. The compact constructor replaces null lists with empty ones and truncates
 * each list to its MAX_ cap. It copies each into an unmodifiable list, so later changes to the
 * caller's list are not seen. write emits the seed as a long, then each list as a var-int count
 * followed by its elements through that element type's STREAM_CODEC, in a fixed order. read
 * consumes the fields in the same order and rebuilds the record through the constructor.
 */
package fr.zalvilio.stardust.network;

import fr.zalvilio.stardust.StardustMod;
import fr.zalvilio.stardust.sky.StardustConstellation;
import fr.zalvilio.stardust.sky.StardustConstellationProposal;
import fr.zalvilio.stardust.sky.StardustDirectionMarker;
import fr.zalvilio.stardust.sky.StardustDraft;
import fr.zalvilio.stardust.sky.StardustNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StardustSkyPayload(
    long seed,
    List<StardustNode> nodes,
    List<StardustConstellation> constellations,
    List<StardustConstellationProposal> proposals,
    List<StardustDirectionMarker> markers,
    List<StardustDraft> drafts
) implements CustomPacketPayload {
    public static final Type<StardustSkyPayload> TYPE = new Type<>(StardustMod.id("sky"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StardustSkyPayload> STREAM_CODEC =
        StreamCodec.ofMember(StardustSkyPayload::write, StardustSkyPayload::read);
    /**
     * Each cap applies both in the constructor and when reading or writing. For example, 5000
     * nodes are cut to the first 4096.
     */
    private static final int MAX_NODES = 4096;
    private static final int MAX_CONSTELLATIONS = 512;
    private static final int MAX_PROPOSALS = 128;
    private static final int MAX_MARKERS = 64;
    private static final int MAX_DRAFTS = 128;

    public StardustSkyPayload {
        nodes = nodes == null ? List.of() : List.copyOf(nodes.stream().limit(MAX_NODES).toList());
        constellations = constellations == null ? List.of() : List.copyOf(constellations.stream().limit(MAX_CONSTELLATIONS).toList());
        proposals = proposals == null ? List.of() : List.copyOf(proposals.stream().limit(MAX_PROPOSALS).toList());
        markers = markers == null ? List.of() : List.copyOf(markers.stream().limit(MAX_MARKERS).toList());
        drafts = drafts == null ? List.of() : List.copyOf(drafts.stream().limit(MAX_DRAFTS).toList());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static StardustSkyPayload read(RegistryFriendlyByteBuf buf) {
        long seed = buf.readLong();
        List<StardustNode> nodes = readList(buf, MAX_NODES, StardustNode.STREAM_CODEC);
        List<StardustConstellation> constellations = readList(buf, MAX_CONSTELLATIONS, StardustConstellation.STREAM_CODEC);
        List<StardustConstellationProposal> proposals = readList(buf, MAX_PROPOSALS, StardustConstellationProposal.STREAM_CODEC);
        List<StardustDirectionMarker> markers = readList(buf, MAX_MARKERS, StardustDirectionMarker.STREAM_CODEC);
        List<StardustDraft> drafts = readList(buf, MAX_DRAFTS, StardustDraft.STREAM_CODEC);
        return new StardustSkyPayload(seed, nodes, constellations, proposals, markers, drafts);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeLong(this.seed);
        writeList(buf, this.nodes, MAX_NODES, StardustNode.STREAM_CODEC);
        writeList(buf, this.constellations, MAX_CONSTELLATIONS, StardustConstellation.STREAM_CODEC);
        writeList(buf, this.proposals, MAX_PROPOSALS, StardustConstellationProposal.STREAM_CODEC);
        writeList(buf, this.markers, MAX_MARKERS, StardustDirectionMarker.STREAM_CODEC);
        writeList(buf, this.drafts, MAX_DRAFTS, StardustDraft.STREAM_CODEC);
    }

    private static <T> List<T> readList(RegistryFriendlyByteBuf buf, int maxSize, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // The count taken from the buffer is clamped before allocating. For example, a node count
        // of 9999 makes this build and decode only 4096 elements.
        int size = Math.min(buf.readVarInt(), maxSize);
        List<T> values = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            values.add(codec.decode(buf));
        }
        return values;
    }

    private static <T> void writeList(RegistryFriendlyByteBuf buf, List<T> values, int maxSize, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // Writes the clamped count rather than values.size(), so the count always equals the
        // number of elements encoded after it. That is what readList relies on to stay aligned.
        int size = Math.min(values.size(), maxSize);
        buf.writeVarInt(size);
        for (int index = 0; index < size; index++) {
            codec.encode(buf, values.get(index));
        }
    }
}
