/*
 * Holds a constellation put up for a vote. It carries the same node, link, color and experience
 * data as StardustConstellation, plus an optional target constellation id, a proposal time, a
 * resolve time and two voter lists. Votes change only by building a new record through withVote,
 * and withResolvesAt replaces the resolve time the same way. Both go through the compact
 * constructor, which re-cleans every list on each call. CODEC and STREAM_CODEC follow the finished
 * constellation's encodings, with the voter lists appended at the end of the buffer form.
 */
package fr.zalvilio.stardust.sky;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record StardustConstellationProposal(
        String id,
        String targetConstellationId,
        String name,
        String proposer,
        String proposerId,
        List<Integer> nodeIds,
        List<StardustLink> links,
        int color,
        int xpSpent,
        long proposedAtRealtime,
        long resolvesAtRealtime,
        List<String> supporters,
        List<String> contesters
) {
    private static final int MAX_NODES = 64;
    private static final int MAX_LINKS = 96;
    /**
     * MAX_VOTES caps each voter list on its own, in the constructor and in readStrings and
     * writeStrings.
     */
    private static final int MAX_VOTES = 128;

    public static final Codec<StardustConstellationProposal> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(StardustConstellationProposal::id),
            Codec.STRING.optionalFieldOf("target_constellation_id", "").forGetter(StardustConstellationProposal::targetConstellationId),
            Codec.STRING.fieldOf("name").forGetter(StardustConstellationProposal::name),
            Codec.STRING.optionalFieldOf("proposer", "").forGetter(StardustConstellationProposal::proposer),
            Codec.STRING.optionalFieldOf("proposer_id", "").forGetter(StardustConstellationProposal::proposerId),
            Codec.INT.listOf().fieldOf("nodes").forGetter(StardustConstellationProposal::nodeIds),
            StardustLink.CODEC.listOf().optionalFieldOf("links", List.of()).forGetter(StardustConstellationProposal::links),
            Codec.INT.optionalFieldOf("color", 0xFFEAF6FF).forGetter(StardustConstellationProposal::color),
            Codec.INT.optionalFieldOf("xp_spent", 0).forGetter(StardustConstellationProposal::xpSpent),
            Codec.LONG.optionalFieldOf("proposed_at_realtime", 0L).forGetter(StardustConstellationProposal::proposedAtRealtime),
            Codec.LONG.optionalFieldOf("resolves_at_realtime", 0L).forGetter(StardustConstellationProposal::resolvesAtRealtime),
            Codec.STRING.listOf().optionalFieldOf("supporters", List.of()).forGetter(StardustConstellationProposal::supporters),
            Codec.STRING.listOf().optionalFieldOf("contesters", List.of()).forGetter(StardustConstellationProposal::contesters)
    ).apply(instance, StardustConstellationProposal::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, StardustConstellationProposal> STREAM_CODEC = StreamCodec.ofMember(
            StardustConstellationProposal::write,
            StardustConstellationProposal::read
    );

    public StardustConstellationProposal {
        id = id == null || id.isBlank() ? UUID.randomUUID().toString() : id.strip();
        targetConstellationId = targetConstellationId == null ? "" : targetConstellationId.strip();
        // Sharing StardustConstellation.normalizeName gives both records the same default name and
        // the same 40-character limit.
        name = StardustConstellation.normalizeName(name);
        proposer = proposer == null ? "" : proposer.strip();
        proposerId = proposerId == null ? "" : proposerId.strip();
        nodeIds = nodeIds == null
                ? List.of()
                : List.copyOf(nodeIds.stream().limit(MAX_NODES).toList());
        links = links == null
                ? List.of()
                : List.copyOf(links.stream().limit(MAX_LINKS).toList());
        xpSpent = Math.max(0, xpSpent);
        // proposedAtRealtime is clamped first because the next line uses the clamped value as the
        // floor. Proposed -5 and resolves 300 give 0 and 300, while proposed 1000 and resolves 500
        // give 1000 and 1000.
        proposedAtRealtime = Math.max(0L, proposedAtRealtime);
        resolvesAtRealtime = Math.max(proposedAtRealtime, resolvesAtRealtime);
        // The cleaned supporters are kept in a separate local because the lambda below cannot
        // capture the reassigned parameter, which is not effectively final.
        List<String> cleanedSupporters = cleanVotes(supporters);
        supporters = cleanedSupporters;
        // A player found in both lists stays only a supporter. For example, supporters [a, " a",
        // b] and contesters [b, c] become [a, b] and [c].
        contesters = cleanVotes(contesters).stream()
                .filter(playerId -> !cleanedSupporters.contains(playerId))
                .limit(MAX_VOTES)
                .toList();
    }

    /**
     * True only when a target constellation id was given. Because the constructor strips it, an id
     * made only of whitespace counts as absent.
     */
    public boolean isRevision() {
        return !targetConstellationId.isBlank();
    }

    /**
     * A node counts when it is listed in nodeIds or is either end of any link, so a node reached
     * only through a link still matches.
     */
    public boolean containsNode(int nodeId) {
        return nodeIds.contains(nodeId) || links.stream().anyMatch(link -> link.fromNodeId() == nodeId || link.toNodeId() == nodeId);
    }

    /**
     * A null or blank player id returns this unchanged. Otherwise the id is removed from both
     * lists and then appended to the chosen one, so a second vote moves the player instead of
     * duplicating them. One remove per list is enough because the constructor keeps each list
     * distinct. The new record goes back through cleanVotes, which keeps only the first MAX_VOTES
     * entries, so if 128 supporters are already recorded, a new supporter appended at position 129
     * is dropped.
     */
    public StardustConstellationProposal withVote(String playerId, boolean support) {
        String cleaned = playerId == null ? "" : playerId.strip();
        if (cleaned.isBlank()) {
            return this;
        }
        List<String> newSupporters = new ArrayList<>(supporters);
        List<String> newContesters = new ArrayList<>(contesters);
        newSupporters.remove(cleaned);
        newContesters.remove(cleaned);
        if (support) {
            newSupporters.add(cleaned);
        } else {
            newContesters.add(cleaned);
        }
        return new StardustConstellationProposal(
                id,
                targetConstellationId,
                name,
                proposer,
                proposerId,
                nodeIds,
                links,
                color,
                xpSpent,
                proposedAtRealtime,
                resolvesAtRealtime,
                newSupporters,
                newContesters
        );
    }

    /**
     * The new time still passes through the constructor, so a value earlier than
     * proposedAtRealtime is raised to it. Every other field, votes included, is carried over.
     */
    public StardustConstellationProposal withResolvesAt(long resolvesAt) {
        return new StardustConstellationProposal(
                id,
                targetConstellationId,
                name,
                proposer,
                proposerId,
                nodeIds,
                links,
                color,
                xpSpent,
                proposedAtRealtime,
                resolvesAt,
                supporters,
                contesters
        );
    }

    /**
     * Drops null and blank entries, strips the rest, removes duplicates while keeping the first
     * occurrence, and keeps at most MAX_VOTES entries. Stripping comes before distinct, so " a"
     * and "a" count as one vote.
     */
    private static List<String> cleanVotes(List<String> values) {
        if (values == null) {
            return List.of();
        }
        return values.stream()
                .filter(value -> value != null && !value.isBlank())
                .map(String::strip)
                .distinct()
                .limit(MAX_VOTES)
                .toList();
    }

    /**
     * Fields are read into locals in exactly the order that write emits them, so a change to
     * either method has to be mirrored in the other.
     */
    private static StardustConstellationProposal read(RegistryFriendlyByteBuf buf) {
        String id = ByteBufCodecs.STRING_UTF8.decode(buf);
        String targetConstellationId = ByteBufCodecs.STRING_UTF8.decode(buf);
        String name = ByteBufCodecs.STRING_UTF8.decode(buf);
        String proposer = ByteBufCodecs.STRING_UTF8.decode(buf);
        String proposerId = ByteBufCodecs.STRING_UTF8.decode(buf);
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
        int color = buf.readInt();
        int xpSpent = buf.readVarInt();
        long proposedAtRealtime = buf.readVarLong();
        long resolvesAtRealtime = buf.readVarLong();
        List<String> supporters = readStrings(buf);
        List<String> contesters = readStrings(buf);
        return new StardustConstellationProposal(
                id,
                targetConstellationId,
                name,
                proposer,
                proposerId,
                nodes,
                links,
                color,
                xpSpent,
                proposedAtRealtime,
                resolvesAtRealtime,
                supporters,
                contesters
        );
    }

    private void write(RegistryFriendlyByteBuf buf) {
        ByteBufCodecs.STRING_UTF8.encode(buf, id);
        ByteBufCodecs.STRING_UTF8.encode(buf, targetConstellationId);
        ByteBufCodecs.STRING_UTF8.encode(buf, name);
        ByteBufCodecs.STRING_UTF8.encode(buf, proposer);
        ByteBufCodecs.STRING_UTF8.encode(buf, proposerId);
        buf.writeVarInt(Math.min(nodeIds.size(), MAX_NODES));
        for (int index = 0; index < Math.min(nodeIds.size(), MAX_NODES); index++) {
            buf.writeVarInt(nodeIds.get(index));
        }
        buf.writeVarInt(Math.min(links.size(), MAX_LINKS));
        for (int index = 0; index < Math.min(links.size(), MAX_LINKS); index++) {
            StardustLink.STREAM_CODEC.encode(buf, links.get(index));
        }
        buf.writeInt(color);
        buf.writeVarInt(xpSpent);
        buf.writeVarLong(proposedAtRealtime);
        buf.writeVarLong(resolvesAtRealtime);
        writeStrings(buf, supporters);
        writeStrings(buf, contesters);
    }

    /**
     * The count is capped at MAX_VOTES, as writeStrings caps it. The strings are only decoded here
     * and are cleaned later by the constructor.
     */
    private static List<String> readStrings(RegistryFriendlyByteBuf buf) {
        int size = Math.min(buf.readVarInt(), MAX_VOTES);
        List<String> values = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            values.add(ByteBufCodecs.STRING_UTF8.decode(buf));
        }
        return values;
    }

    /**
     * Writes a count followed by that many UTF-8 strings, which is the layout readStrings expects.
     */
    private static void writeStrings(RegistryFriendlyByteBuf buf, List<String> values) {
        int size = Math.min(values.size(), MAX_VOTES);
        buf.writeVarInt(size);
        for (int index = 0; index < size; index++) {
            ByteBufCodecs.STRING_UTF8.encode(buf, values.get(index));
        }
    }
}
