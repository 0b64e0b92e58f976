/*
 * Holds a finished constellation as an immutable record: a name, an owner, up to 64 star node ids
 * and up to 96 links between them, plus a color, spent experience and two creation timestamps.
 * CODEC maps it to named fields, most of which may be absent and then take defaults. STREAM_CODEC
 * writes it to a network buffer through write and rebuilds it through read. Both decoders end in
 * the compact constructor, which cleans the strings and caps the lists, so a decoded value obeys
 * the same limits as one built in code.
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

public record StardustConstellation(
        String id,
        String name,
        String owner,
        String ownerId,
        List<Integer> nodeIds,
        List<StardustLink> links,
        int color,
        int xpSpent,
        long createdAt,
        long createdAtRealtime
) {
    /**
     * The constructor, read and write all use these two caps, so changing one changes all three.
     */
    private static final int MAX_NODES = 64;
    private static final int MAX_LINKS = 96;

    public static final Codec<StardustConstellation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(StardustConstellation::id),
            Codec.STRING.fieldOf("name").forGetter(StardustConstellation::name),
            Codec.STRING.optionalFieldOf("owner", "").forGetter(StardustConstellation::owner),
            Codec.STRING.optionalFieldOf("owner_id", "").forGetter(StardustConstellation::ownerId),
            Codec.INT.listOf().fieldOf("nodes").forGetter(StardustConstellation::nodeIds),
            StardustLink.CODEC.listOf().optionalFieldOf("links", List.of()).forGetter(StardustConstellation::links),
            Codec.INT.optionalFieldOf("color", 0xFFEAF6FF).forGetter(StardustConstellation::color),
            Codec.INT.optionalFieldOf("xp_spent", 0).forGetter(StardustConstellation::xpSpent),
            Codec.LONG.optionalFieldOf("created_at", 0L).forGetter(StardustConstellation::createdAt),
            Codec.LONG.optionalFieldOf("created_at_realtime", 0L).forGetter(StardustConstellation::createdAtRealtime)
    ).apply(instance, StardustConstellation::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, StardustConstellation> STREAM_CODEC = StreamCodec.ofMember(
            StardustConstellation::write,
            StardustConstellation::read
    );

    /**
     * A null or blank id gets a fresh random UUID, so decoding the same blank-id record twice
     * gives two different ids. Each list keeps only its first MAX_NODES or MAX_LINKS entries, and
     * List.copyOf makes it unmodifiable and throws on a null element. A negative xpSpent becomes
     * 0, while color and both timestamps pass through unchanged.
     */
    public StardustConstellation {
        id = id == null || id.isBlank() ? UUID.randomUUID().toString() : id.strip();
        name = normalizeName(name);
        owner = owner == null ? "" : owner.strip();
        ownerId = ownerId == null ? "" : ownerId.strip();
        nodeIds = nodeIds == null
                ? List.of()
                : List.copyOf(nodeIds.stream().limit(MAX_NODES).toList());
        links = links == null
                ? List.of()
                : List.copyOf(links.stream().limit(MAX_LINKS).toList());
        xpSpent = Math.max(0, xpSpent);
    }

    /**
     * Null or blank gives the default name. Anything longer than 40 characters is cut to 40 and
     * then stripped again, so 39 letters followed by a space and more text ends up 39 characters
     * long.
     */
    public static String normalizeName(String name) {
        String cleaned = name == null || name.isBlank() ? "Constellation" : name.strip();
        if (cleaned.length() > 40) {
            return cleaned.substring(0, 40).strip();
        }
        return cleaned;
    }

    private static StardustConstellation read(RegistryFriendlyByteBuf buf) {
        String id = ByteBufCodecs.STRING_UTF8.decode(buf);
        String name = ByteBufCodecs.STRING_UTF8.decode(buf);
        String owner = ByteBufCodecs.STRING_UTF8.decode(buf);
        String ownerId = ByteBufCodecs.STRING_UTF8.decode(buf);
        // write caps the count the same way, so for a buffer produced by write the cap never
        // alters the count, and the loop consumes exactly the entries that were written.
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
        // Java evaluates these arguments left to right, so color, xpSpent and the two timestamps
        // are read in the same order that write emits them.
        return new StardustConstellation(
                id,
                name,
                owner,
                ownerId,
                nodes,
                links,
                buf.readInt(),
                buf.readVarInt(),
                buf.readVarLong(),
                buf.readVarLong()
        );
    }

    private void write(RegistryFriendlyByteBuf buf) {
        ByteBufCodecs.STRING_UTF8.encode(buf, id);
        ByteBufCodecs.STRING_UTF8.encode(buf, name);
        ByteBufCodecs.STRING_UTF8.encode(buf, owner);
        ByteBufCodecs.STRING_UTF8.encode(buf, ownerId);
        buf.writeVarInt(Math.min(nodeIds.size(), MAX_NODES));
        for (int index = 0; index < Math.min(nodeIds.size(), MAX_NODES); index++) {
            buf.writeVarInt(nodeIds.get(index));
        }
        buf.writeVarInt(Math.min(links.size(), MAX_LINKS));
        for (int index = 0; index < Math.min(links.size(), MAX_LINKS); index++) {
            StardustLink.STREAM_CODEC.encode(buf, links.get(index));
        }
        // Color goes out as a fixed four-byte int and the last three values as variable-length
        // numbers, and read must use the matching calls in this order.
        buf.writeInt(color);
        buf.writeVarInt(xpSpent);
        buf.writeVarLong(createdAt);
        buf.writeVarLong(createdAtRealtime);
    }
}
