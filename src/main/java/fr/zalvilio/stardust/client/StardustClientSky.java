/*
 * Client-side copy of the shared sky, replaced wholesale by each server payload and emptied on
 * join or disconnect. It also holds local-only state: the toggle flag, the selected node and the
 * background stars generated from the seed. Each tick updateSelection picks the eligible node
 * closest to the look direction inside a narrow cone. The HUD and the click handler read these
 * lists and the draft and cost helpers.
 */
package fr.zalvilio.stardust.client;

import fr.zalvilio.stardust.network.StardustSkyPayload;
import fr.zalvilio.stardust.sky.StardustConstellation;
import fr.zalvilio.stardust.sky.StardustConstellationProposal;
import fr.zalvilio.stardust.sky.StardustDirectionMarker;
import fr.zalvilio.stardust.sky.StardustDraft;
import fr.zalvilio.stardust.sky.StardustGeneratedSky;
import fr.zalvilio.stardust.sky.StardustLink;
import fr.zalvilio.stardust.sky.StardustLinkRules;
import fr.zalvilio.stardust.sky.StardustMath;
import fr.zalvilio.stardust.sky.StardustNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class StardustClientSky {
    /**
     * Uses as many background stars as StardustGeneratedSky.STAR_COUNT.
     */
    private static final int BACKGROUND_STAR_COUNT = StardustGeneratedSky.STAR_COUNT;
    /**
     * This is the cosine of 4.6 degrees (about 0.9968), so a node can be selected only when the
     * angle between the view and the node is under 4.6 degrees.
     */
    private static final double SELECT_DOT_THRESHOLD = Math.cos(Math.toRadians(4.6D));
    /**
     * A view altitude below -14, as measured by StardustMath.altitudeFromDirection, selects
     * nothing.
     */
    private static final float MIN_SELECT_ALTITUDE = -14.0F;

    private static long seed;
    private static List<StardustBackgroundStar> backgroundStars = List.of();
    private static List<StardustNode> nodes = List.of();
    private static List<StardustConstellation> constellations = List.of();
    private static List<StardustConstellationProposal> proposals = List.of();
    private static List<StardustDirectionMarker> markers = List.of();
    private static List<StardustDraft> drafts = List.of();
    /**
     * The value -1 means no selection; it is reset at the start of every updateSelection.
     */
    private static int selectedNodeId = -1;
    /**
     * This flag is local only; it starts true and is only changed by toggle.
     */
    private static boolean enabled = true;

    private StardustClientSky() {
    }

    public static void apply(StardustSkyPayload payload) {
        // Background stars are rebuilt only on a new seed or when none exist yet; the emptiness
        // check covers a first payload whose seed equals the initial field value.
        if (payload.seed() != seed || backgroundStars.isEmpty()) {
            seed = payload.seed();
            backgroundStars = generateBackgroundStars(seed);
        }
        nodes = payload.nodes();
        constellations = payload.constellations();
        proposals = payload.proposals();
        markers = payload.markers();
        drafts = payload.drafts();
    }

    /**
     * The seed, background stars and enabled flag are kept, so rejoining a sky with the same seed
     * reuses the same stars.
     */
    public static void clear() {
        nodes = List.of();
        constellations = List.of();
        proposals = List.of();
        markers = List.of();
        drafts = List.of();
        selectedNodeId = -1;
    }

    public static void toggle() {
        enabled = !enabled;
    }

    public static boolean enabled() {
        return enabled;
    }

    /**
     * Counts a spyglass in either hand, or one currently being used.
     */
    public static boolean holdingTelescope(Minecraft client) {
        return client.player != null
                && (client.player.getMainHandItem().is(Items.SPYGLASS)
                || client.player.getOffhandItem().is(Items.SPYGLASS)
                || client.player.isUsingItem() && client.player.getUseItem().is(Items.SPYGLASS));
    }

    public static List<StardustBackgroundStar> backgroundStars() {
        return backgroundStars;
    }

    public static List<StardustNode> nodes() {
        return nodes;
    }

    public static List<StardustConstellation> constellations() {
        return constellations;
    }

    public static List<StardustConstellationProposal> proposals() {
        return proposals;
    }

    public static List<StardustDirectionMarker> markers() {
        return markers;
    }

    public static List<StardustDraft> drafts() {
        return drafts;
    }

    public static int selectedNodeId() {
        return selectedNodeId;
    }

    public static Optional<StardustNode> selectedNode() {
        return node(selectedNodeId);
    }

    public static Optional<StardustNode> node(int id) {
        return nodes.stream().filter(node -> node.id() == id).findFirst();
    }

    /**
     * A node can belong to several constellations, and the most recently created one is returned.
     * A node counts as a member if it is in the listed node ids or is an endpoint of any link.
     */
    public static Optional<StardustConstellation> constellationContainingNode(int nodeId) {
        return constellations.stream()
                .filter(constellation -> constellation.nodeIds().contains(nodeId)
                        || constellation.links().stream().anyMatch(link -> link.fromNodeId() == nodeId || link.toNodeId() == nodeId))
                .max(Comparator.comparingLong(StardustConstellation::createdAt));
    }

    public static Optional<StardustConstellationProposal> proposalContainingNode(int nodeId) {
        return proposals.stream()
                .filter(proposal -> proposal.containsNode(nodeId))
                .max(Comparator.comparingLong(StardustConstellationProposal::proposedAtRealtime));
    }

    /**
     * Returns the first draft owned by the local player, or empty when there is no player.
     */
    public static Optional<StardustDraft> ownDraft(Minecraft client) {
        if (client.player == null) {
            return Optional.empty();
        }

        UUID playerId = client.player.getUUID();
        return drafts.stream()
                .filter(draft -> draft.playerId().equals(playerId))
                .findFirst();
    }

    public static int activeNodeId(Minecraft client) {
        return ownDraft(client).map(StardustDraft::activeNodeId).orElse(-1);
    }

    /**
     * Predicts the cost of clicking the selected node. With no draft or an empty one it is
     * costBetween(null, selected). It is 0 when the node is the active one or already linked to
     * it, and otherwise it is the cost from the active node.
     */
    public static int estimatedCostForSelected(Minecraft client) {
        StardustNode selected = selectedNode().orElse(null);
        if (selected == null) {
            return 0;
        }

        Optional<StardustDraft> draft = ownDraft(client);
        if (draft.isEmpty() || draft.get().nodeIds().isEmpty()) {
            return StardustMath.costBetween(null, selected);
        }

        StardustNode active = activeNode(draft.get()).orElse(null);
        if (active == null || active.id() == selected.id()
                || linkExists(draft.get().links(), active.id(), selected.id())) {
            return 0;
        }
        return StardustMath.costBetween(active, selected);
    }

    /**
     * Decides whether a node may be selected. Any node qualifies without a draft or with an empty
     * one, and none does when the active node can't be resolved. The active node itself is
     * excluded, a node already linked to it is allowed, and any other candidate is checked by
     * StardustLinkRules against all nodes and the draft.
     */
    public static boolean isEligibleLink(Minecraft client, StardustNode candidate) {
        Optional<StardustDraft> draft = ownDraft(client);
        if (draft.isEmpty()) {
            return true;
        }

        List<Integer> usedNodes = draft.get().nodeIds();
        if (usedNodes.isEmpty()) {
            return true;
        }

        StardustNode active = activeNode(draft.get()).orElse(null);
        if (active == null || active.id() == candidate.id()) {
            return false;
        }
        if (linkExists(draft.get().links(), active.id(), candidate.id())) {
            return true;
        }
        return StardustLinkRules.canCreateLink(nodes, usedNodes, draft.get().links(), active, candidate);
    }

    public static void updateSelection(Minecraft client) {
        selectedNodeId = -1;
        if (!enabled || !holdingTelescope(client) || client.player == null || client.level == null || nodes.isEmpty()) {
            return;
        }

        // The view vector uses partial tick 1.0 and is normalized, so its dot product with a node
        // direction is the cosine of the angle between them.
        Vec3 look = client.player.getViewVector(1.0F).normalize();
        if (StardustMath.altitudeFromDirection(look) < MIN_SELECT_ALTITUDE) {
            return;
        }

        // Starting bestDot at the threshold means only nodes strictly inside the cone can win, and
        // the highest dot, which is the smallest angle, is kept. For example, nodes 2 and 3
        // degrees off the view give dots 0.9994 and 0.9986, so the first is selected.
        double bestDot = SELECT_DOT_THRESHOLD;
        for (StardustNode node : nodes) {
            if (!isEligibleLink(client, node)) {
                continue;
            }
            double dot = look.dot(StardustMath.direction(node.yaw(), node.altitude()));
            if (dot > bestDot) {
                bestDot = dot;
                selectedNodeId = node.id();
            }
        }
    }

    /**
     * Falls back to the draft's last node when the active id is not among the known nodes, and
     * returns empty if the draft has no nodes.
     */
    private static Optional<StardustNode> activeNode(StardustDraft draft) {
        Optional<StardustNode> active = node(draft.activeNodeId());
        if (active.isPresent() || draft.nodeIds().isEmpty()) {
            return active;
        }
        return node(draft.nodeIds().getLast());
    }

    private static boolean linkExists(List<StardustLink> links, int firstNodeId, int secondNodeId) {
        return links.stream().anyMatch(link -> link.connects(firstNodeId, secondNodeId));
    }

    private static List<StardustBackgroundStar> generateBackgroundStars(long seed) {
        // The seed is xored with a fixed constant and mixed before use, so the star layout depends
        // only on the sky seed and is the same on every client with that seed.
        Random random = new Random(StardustMath.mix(seed ^ 0x51a7d057L));
        List<StardustBackgroundStar> stars = new ArrayList<>(BACKGROUND_STAR_COUNT);
        for (int index = 0; index < BACKGROUND_STAR_COUNT; index++) {
            float yaw = random.nextFloat() * 360.0F;
            float altitude = StardustGeneratedSky.randomAltitude(random);
            // The product of two uniform values skews brightness toward the dim end within 0.18 to
            // 0.96; for example, 0.5 * 0.5 gives 0.18 + 0.195 = 0.375.
            float brightness = 0.18F + random.nextFloat() * random.nextFloat() * 0.78F;
            float size = 0.095F + random.nextFloat() * 0.115F;
            float rotation = random.nextFloat() * 360.0F;
            stars.add(new StardustBackgroundStar(yaw, altitude, brightness, size, rotation));
        }
        // Stars are ordered from dimmest to brightest, and toList returns an unmodifiable list.
        return stars.stream()
                .sorted(Comparator.comparing(StardustBackgroundStar::brightness))
                .toList();
    }
}
