/*
 * Checks that the sky survives both of its serialised forms. The first test round-trips the
 * network payload's stream codec through a Netty buffer. The second writes the saved data to the
 * world folder and reads it back through a second server on the same folder. The third writes a
 * hand-made sky.json holding one sparse constellation and checks that the absent lists load as
 * empty. The shared constants give one value of each sky record type to the first two tests.
 */
package fr.zalvilio.stardust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.stardust.network.StardustSkyPayload;
import fr.zalvilio.stardust.sky.StardustConstellation;
import fr.zalvilio.stardust.sky.StardustConstellationProposal;
import fr.zalvilio.stardust.sky.StardustDirectionMarker;
import fr.zalvilio.stardust.sky.StardustDraft;
import fr.zalvilio.stardust.sky.StardustLink;
import fr.zalvilio.stardust.sky.StardustNode;
import fr.zalvilio.stardust.world.StardustSavedData;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StardustCodecTest {
    private static final StardustNode NODE = new StardustNode(7, "minecraft:story/mine_stone", 12.5F, 40.0F, 0xFFFFD7F0, 1.1F, "Dev", 99L);
    private static final List<StardustLink> LINKS = List.of(new StardustLink(7, 1_000_000_001));
    /**
     * The last argument is Long.MAX_VALUE, the largest long, so any encoding that narrowed that
     * value would make the equality checks below fail.
     */
    private static final StardustConstellation CONSTELLATION = new StardustConstellation(
        "c1", "Lyra", "Dev", "dev-id", List.of(7, 1_000_000_001), LINKS, 0xFFBCEBFF, 9, 120L, Long.MAX_VALUE);
    private static final StardustConstellationProposal PROPOSAL = new StardustConstellationProposal(
        "p1", "c1", "Lyra", "Dev", "dev-id", List.of(7, 1_000_000_001), LINKS, 0xFFC8FFE0, 9, 1_700_000_000L, 1_700_000_900L,
        List.of("a", "b"), List.of("c"));
    private static final StardustDirectionMarker MARKER = new StardustDirectionMarker("nord", 350.0F, 30.0F, "Dev", "dev-id", 5L);

    @TempDir
    Path world;

    @Test
    void theSkyPayloadComesBackEqualFromItsBytes() {
        // The first argument is negative and the draft carries a random UUID and a -1, so the
        // round trip also covers negative numbers and arbitrary UUID bits.
        StardustSkyPayload payload = new StardustSkyPayload(-42L, List.of(NODE), List.of(CONSTELLATION), List.of(PROPOSAL), List.of(MARKER),
            List.of(new StardustDraft(UUID.randomUUID(), "Dev", List.of(7), LINKS, -1, 5)));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());

        StardustSkyPayload.STREAM_CODEC.encode(buf, payload);

        assertEquals(payload, StardustSkyPayload.STREAM_CODEC.decode(buf));
        // Zero bytes left after decoding means decode read exactly what encode wrote; a codec
        // writing an extra unread field would still pass the equality check but fail here.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void theSavedDataComesBackEqualFromItsFile() {
        MinecraftServer server = new MinecraftServer(world, 42L);
        StardustSavedData data = StardustSavedData.get(server);
        data.addNode(NODE);
        data.addConstellation(CONSTELLATION);
        // PROPOSAL targets c1, so applying it replaces the constellation just added; the assertion
        // on archivedConstellations after the reload expects the replaced CONSTELLATION there.
        data.applyProposal(PROPOSAL, 200L, 1_700_001_000L);
        data.putProposal(PROPOSAL);
        data.putMarker(MARKER);
        // Saving before building a second server on the same folder makes the comparison go
        // through the file.
        server.saveAll();

        StardustSavedData read = StardustSavedData.get(new MinecraftServer(world, 42L));

        assertEquals(data.nodes(), read.nodes());
        assertEquals(data.constellations(), read.constellations());
        assertEquals(data.proposals(), read.proposals());
        assertEquals(List.of(CONSTELLATION), read.archivedConstellations());
        assertEquals(data.markers(), read.markers());
    }

    @Test
    void aSaveMissingListsReadsThemAsEmpty() throws Exception {
        Path file = world.resolve("data/stardust/sky.json");
        Files.createDirectories(file.getParent());
        // Only id, name and nodes are given for the one constellation, and the top-level nodes,
        // proposals, archive and markers keys are absent.
        Files.writeString(file, "{\"constellations\":[{\"id\":\"c1\",\"name\":\"Lyra\",\"nodes\":[7]}]}");

        StardustSavedData read = StardustSavedData.get(new MinecraftServer(world, 42L));

        assertEquals(List.of(7), read.constellations().getFirst().nodeIds());
        assertTrue(read.nodes().isEmpty() && read.proposals().isEmpty() && read.archivedConstellations().isEmpty() && read.markers().isEmpty());
    }
}
