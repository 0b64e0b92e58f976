/*
 * Runs the server side of a shared night sky in which players draw constellations between stars,
 * pay experience for each stroke, and submit the result for group review. Each player's draft is
 * kept in a static map keyed by UUID and is not written to the saved data. Stars, constellations,
 * proposals and markers are persisted through StardustSavedData. Points arrive from a command or a
 * client packet, and the packet path requires a spyglass and an accurate aim. A periodic tick
 * generates stars, turns newly completed advancements into stars credited to an online player, and
 * settles proposals whose wall-clock deadline has passed. State-changing paths end with syncAll,
 * which pushes a full snapshot to every player who can receive it.
 */
package fr.zalvilio.stardust.sky;

import fr.zalvilio.stardust.network.StardustAddPointPayload;
import fr.zalvilio.stardust.network.StardustSkyPayload;
import fr.zalvilio.stardust.world.StardustSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class StardustServerSky {
    /**
     * 120 ticks, which is six seconds at the normal 20 ticks per second.
     */
    private static final int ADVANCEMENT_SCAN_INTERVAL_TICKS = 20 * 6;
    /**
     * The cosine of 8 degrees, about 0.9903. The dot product of two unit vectors is the cosine of
     * the angle between them, so aimsAt accepts a view within 8 degrees of the star.
     */
    private static final double AIM_DOT_THRESHOLD = Math.cos(Math.toRadians(8.0D));
    /**
     * Counts only stars new to the draft, so returning to a star already in the draft still works
     * at the cap.
     */
    private static final int MAX_DRAFT_NODES = 64;
    /**
     * Checked after the retrace case in addPoint, so moving along an existing stroke stays
     * possible at the cap.
     */
    private static final int MAX_DRAFT_LINKS = 96;
    /**
     * Review windows are in real seconds. A new drawing waits 5 minutes. A revision waits 15
     * minutes plus 10 minutes per full real day of the target's age, capped at 24 hours. A
     * 3-day-old target gives 45 minutes, and the cap is reached from 143 days of age.
     */
    private static final long NEW_PROPOSAL_REVIEW_SECONDS = 5L * 60L;
    private static final long BASE_REVISION_REVIEW_SECONDS = 15L * 60L;
    private static final long EXTRA_REVIEW_PER_REAL_DAY_SECONDS = 10L * 60L;
    private static final long MAX_REVIEW_SECONDS = 24L * 60L * 60L;
    /**
     * Holds at most one draft per player, and a new draft for the same UUID replaces the old one.
     */
    private static final Map<UUID, DraftState> DRAFTS = new HashMap<>();

    /**
     * Counts down to zero between scans and starts at zero, so the first server tick already
     * scans.
     */
    private static int scanCooldown;

    private StardustServerSky() {
    }

    /**
     * JOIN sends the newcomer a full snapshot. DISCONNECT drops the player's draft and resyncs
     * everyone only when a draft existed, so others stop seeing that drawing.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(StardustServerSky::tick);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sync(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (DRAFTS.remove(handler.player.getUUID()) != null) {
                syncAll(server);
            }
        });
    }

    /**
     * Replaces any existing draft, including a revision, without refunding the XP that draft had
     * spent.
     */
    public static void begin(ServerPlayer player) {
        DraftState draft = new DraftState(player.getUUID(), player.getName().getString());
        DRAFTS.put(player.getUUID(), draft);
        player.sendSystemMessage(Component.literal("Stardust: dessin de constellation commence."));
        syncAll(player.level().getServer());
    }

    /**
     * requireAim is false, so the spyglass and aim checks are skipped and the zero yaw and pitch
     * are never read.
     */
    public static boolean addPointFromCommand(ServerPlayer player, int nodeId) {
        return addPoint(player, nodeId, false, 0.0F, 0.0F);
    }

    /**
     * Any action other than REMOVE_POINT is treated as adding a point.
     */
    public static void addPointFromClient(ServerPlayer player, StardustAddPointPayload payload) {
        if (payload.action() == StardustAddPointPayload.Action.REMOVE_POINT) {
            removePointFromClient(player, payload.nodeId(), payload.viewYaw(), payload.viewPitch());
            return;
        }

        addPoint(player, payload.nodeId(), true, payload.viewYaw(), payload.viewPitch());
    }

    /**
     * Returns false and changes nothing when there is no draft, or when a new drawing lacks a
     * link. Otherwise it stores a proposal, discards the draft and resyncs. A blank name falls
     * back to the draft's targetName.
     */
    public static boolean finish(ServerPlayer player, String name) {
        DraftState draft = DRAFTS.get(player.getUUID());
        if (draft == null) {
            player.sendSystemMessage(Component.literal("Stardust: commence d'abord avec /stardust begin."));
            return false;
        }

        // A new drawing needs at least one link between two stars; a revision may be submitted as is.
        boolean hasLinkIntent = draft.nodeIds.size() >= 2 && !draft.links.isEmpty() || !draft.targetConstellationId.isBlank();
        if (!hasLinkIntent) {
            player.sendSystemMessage(Component.literal("Stardust: il faut au moins deux etoiles."));
            return false;
        }

        MinecraftServer server = player.level().getServer();
        StardustSavedData data = dataWithGeneratedNodes(server);
        // If the revised constellation no longer exists, target is null and the proposal gets the
        // short new-proposal window. It still carries the target id, so resolveProposals drops it
        // at its deadline if the target is still missing.
        StardustConstellation target = draft.targetConstellationId.isBlank()
                ? null
                : data.constellation(draft.targetConstellationId).orElse(null);
        // Uses wall-clock seconds, not game time, so a review deadline can pass while the server
        // is stopped and is handled at the next scan.
        long now = realtimeSeconds();
        StardustConstellationProposal proposal = proposalFromDraft(player, draft, name, target, now);
        data.putProposal(proposal);
        // The draft is removed only after the proposal is stored.
        DRAFTS.remove(player.getUUID());
        player.sendSystemMessage(Component.literal("Stardust: proposition \"" + proposal.name() + "\" ouverte. Validation dans "
                + formatDuration(proposal.resolvesAtRealtime() - now) + " si elle n'est pas contestee."));
        syncAll(server);
        return true;
    }

    private static boolean removePointFromClient(ServerPlayer player, int nodeId, float viewYaw, float viewPitch) {
        MinecraftServer server = player.level().getServer();
        StardustSavedData data = dataWithGeneratedNodes(server);
        // Every removal path requires a spyglass. A failure here returns silently, without a chat
        // message.
        if (!holdingTelescope(player)) {
            return false;
        }

        DraftState draft = DRAFTS.get(player.getUUID());
        // While drafting, a remove action undoes the last step whatever star was targeted. The
        // node id and the aim are ignored here.
        if (draft != null) {
            return undoDraftStep(player, server, draft);
        }

        StardustNode node = data.node(nodeId).orElse(null);
        if (node == null) {
            player.sendSystemMessage(Component.literal("Stardust: etoile inconnue."));
            return false;
        }

        // A miss is silent, so imprecise clicks do not spam chat.
        if (!aimsAt(node, viewYaw, viewPitch)) {
            return false;
        }

        // A pending proposal wins over an established constellation. Removing a star that belongs
        // to both counts as a vote against the proposal.
        Optional<StardustConstellationProposal> proposal = data.proposalContainingNode(node.id());
        if (proposal.isPresent()) {
            return voteProposal(player, data, proposal.get(), false);
        }

        Optional<StardustConstellation> constellation = data.constellationContainingNode(node.id());
        if (constellation.isPresent()) {
            long now = realtimeSeconds();
            // The star is not removed at once. It opens a revision proposal that goes through the
            // normal review.
            StardustConstellationProposal removal = proposalRemovingNode(player, constellation.get(), node.id(), now);
            data.putProposal(removal);
            player.sendSystemMessage(Component.literal("Stardust: revision proposee pour retirer cette etoile. Validation dans "
                    + formatDuration(removal.resolvesAtRealtime() - now) + "."));
            syncAll(server);
            return true;
        }

        player.sendSystemMessage(Component.literal("Stardust: rien a retirer ici."));
        return false;
    }

    /**
     * Undoes strokes before stars. Example: stars [A, B, C], links [A-B, B-C], active C. One undo
     * drops B-C and the now-isolated C, and makes B active. A second undo drops A-B and B, and
     * makes A active. A third undo has no links, removes A, empties the draft and cancels it. When
     * both lists are already empty, the draft is cancelled straight away.
     */
    private static boolean undoDraftStep(ServerPlayer player, MinecraftServer server, DraftState draft) {
        if (draft.links.isEmpty() && draft.nodeIds.isEmpty()) {
            DRAFTS.remove(player.getUUID());
            player.sendSystemMessage(Component.literal("Stardust: dessin annule."));
            syncAll(server);
            return true;
        }

        if (!draft.links.isEmpty()) {
            StardustLink lastLink = draft.links.removeLast();
            // Only the end of the stroke can be dropped. The start star stays even when it is left
            // without links.
            removeNodeIfIsolated(draft, lastLink.toNodeId());
            draft.activeNodeId = lastLink.fromNodeId();
            // Falls back to the last star when the stroke's start is no longer in the draft.
            if (!draft.nodeIds.contains(draft.activeNodeId)) {
                draft.activeNodeId = draft.nodeIds.isEmpty() ? -1 : draft.nodeIds.getLast();
            }
            player.sendSystemMessage(Component.literal("Stardust: dernier trait annule."));
            syncAll(server);
            return true;
        }

        // Reached only when no links remain, so the removed entry is an unlinked star, typically
        // the starting one.
        int removedNode = draft.nodeIds.removeLast();
        if (draft.nodeIds.isEmpty()) {
            DRAFTS.remove(player.getUUID());
            player.sendSystemMessage(Component.literal("Stardust: dessin annule."));
            syncAll(server);
            return true;
        }

        if (draft.activeNodeId == removedNode) {
            draft.activeNodeId = draft.nodeIds.getLast();
        }
        player.sendSystemMessage(Component.literal("Stardust: etoile mere annulee."));
        syncAll(server);
        return true;
    }

    /**
     * removeIf drops every occurrence of the id. The star is kept while any remaining link touches
     * it at either end.
     */
    private static void removeNodeIfIsolated(DraftState draft, int nodeId) {
        boolean stillLinked = draft.links.stream()
                .anyMatch(link -> link.fromNodeId() == nodeId || link.toNodeId() == nodeId);
        if (!stillLinked) {
            draft.nodeIds.removeIf(id -> id == nodeId);
        }

        if (draft.nodeIds.isEmpty()) {
            draft.activeNodeId = -1;
            return;
        }

        if (!draft.nodeIds.contains(draft.activeNodeId)) {
            draft.activeNodeId = draft.nodeIds.isEmpty() ? -1 : draft.nodeIds.getLast();
        }
    }

    /**
     * The altitude is clamped to at least StardustMath.MIN_ALTITUDE, so a marker placed while
     * looking down still lands in the sky. The timestamp is the overworld game time, unlike
     * proposals, which use real time.
     */
    public static void markDirection(ServerPlayer player, String label) {
        Vec3 look = player.getViewVector(1.0F).normalize();
        float altitude = Math.max(StardustMath.MIN_ALTITUDE, StardustMath.altitudeFromDirection(look));
        float yaw = StardustMath.yawFromDirection(look);
        StardustDirectionMarker marker = new StardustDirectionMarker(
                label,
                yaw,
                altitude,
                player.getName().getString(),
                player.getUUID().toString(),
                player.level().getServer().overworld().getGameTime()
        );
        StardustSavedData.get(player.level().getServer()).putMarker(marker);
        player.sendSystemMessage(Component.literal("Stardust: repere " + marker.label() + " place dans le ciel."));
        syncAll(player.level().getServer());
    }

    /**
     * Builds one snapshot per active draft for the sync payload and for outside callers.
     */
    public static List<StardustDraft> drafts() {
        return DRAFTS.values().stream()
                .map(DraftState::snapshot)
                .toList();
    }

    public static Optional<StardustDraft> draft(UUID playerId) {
        DraftState draft = DRAFTS.get(playerId);
        return draft == null ? Optional.empty() : Optional.of(draft.snapshot());
    }

    /**
     * Players whose client cannot receive StardustSkyPayload are skipped. Each send carries the
     * whole state (world seed, stars, constellations, proposals, markers and drafts), not a delta.
     */
    public static void sync(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, StardustSkyPayload.TYPE)) {
            return;
        }

        MinecraftServer server = player.level().getServer();
        StardustSavedData data = dataWithGeneratedNodes(server);
        ServerPlayNetworking.send(player, new StardustSkyPayload(
                server.overworld().getSeed(),
                data.nodes(),
                data.constellations(),
                data.proposals(),
                data.markers(),
                drafts()
        ));
    }

    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sync(player);
        }
    }

    /**
     * Goes through dataWithGeneratedNodes, so asking for the status can itself generate stars.
     */
    public static Status status(MinecraftServer server) {
        StardustSavedData data = dataWithGeneratedNodes(server);
        return new Status(
                data.nodes().size(),
                data.constellations().size(),
                data.proposals().size(),
                DRAFTS.size(),
                data.markers().size()
        );
    }

    /**
     * Clears all drafts without refunding XP. Players are resynced only when something was
     * actually removed.
     */
    public static ResetResult reset(MinecraftServer server) {
        StardustSavedData data = dataWithGeneratedNodes(server);
        StardustSavedData.ResetSummary summary = data.resetConstellationState();
        int drafts = DRAFTS.size();
        DRAFTS.clear();
        if (summary.total() > 0 || drafts > 0) {
            syncAll(server);
        }
        return new ResetResult(
                summary.constellations(),
                summary.proposals(),
                summary.archivedConstellations(),
                summary.markers(),
                drafts
        );
    }

    /**
     * Unlike the periodic scan, this revisits every eligible advancement, including those that
     * already have a star, and re-chooses each discoverer among online players. Both lists are
     * sorted, so the same players and completions give the same result. Example: P and Q have both
     * completed a, b and c. For a, both have 0 and the tie-break decides, say P. For b, Q has
     * fewer, so Q wins. For c, both have 1 and the tie-break decides again.
     */
    public static RedistributeResult redistributeAdvancementStars(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers().stream()
                .sorted(Comparator.comparing(candidate -> candidate.getUUID().toString()))
                .toList();
        if (players.isEmpty()) {
            return new RedistributeResult(0, 0, 0, 0, 0, 0);
        }

        StardustSavedData data = dataWithGeneratedNodes(server);
        Map<UUID, Integer> assignments = new HashMap<>();
        for (ServerPlayer player : players) {
            assignments.put(player.getUUID(), 0);
        }

        long seed = server.overworld().getSeed();
        long gameTime = server.overworld().getGameTime();
        int sources = 0;
        int added = 0;
        int reassigned = 0;
        int unchanged = 0;
        int skipped = 0;

        List<AdvancementHolder> advancements = server.getAdvancements().getAllAdvancements().stream()
                .filter(candidate -> !shouldSkipAdvancement(candidate))
                .sorted(Comparator.comparing(candidate -> candidate.id().toString()))
                .toList();
        for (AdvancementHolder advancement : advancements) {
            String source = advancement.id().toString();
            List<ServerPlayer> eligiblePlayers = players.stream()
                    .filter(candidate -> candidate.getAdvancements().getOrStartProgress(advancement).isDone())
                    .toList();
            // Advancements that no online player has completed are counted as skipped, and their
            // existing stars are left as they are.
            if (eligiblePlayers.isEmpty()) {
                skipped++;
                continue;
            }

            sources++;
            ServerPlayer discoverer = chooseFairDiscoverer(source, eligiblePlayers, assignments);
            // The discoverer always has an entry, because every eligible player was seeded with 0
            // above.
            assignments.computeIfPresent(discoverer.getUUID(), (uuid, count) -> count + 1);

            Optional<StardustNode> existing = data.nodeBySource(source);
            // Keeps the original unlock time when it is positive, so reassigning a star does not
            // make it look newly unlocked.
            long unlockedAt = existing.map(StardustNode::unlockedAt)
                    .filter(time -> time > 0L)
                    .orElse(gameTime);
            StardustNode node = StardustNode.fromAdvancement(advancement, discoverer, seed, unlockedAt);
            // The star is counted as added when it is new, as reassigned when putNode reports a
            // change, and otherwise as unchanged.
            boolean changed = data.putNode(node);
            if (existing.isEmpty()) {
                added++;
            } else if (changed) {
                reassigned++;
            } else {
                unchanged++;
            }
        }

        // When only unchanged stars were seen, no chat message or sync is sent.
        if (added > 0 || reassigned > 0) {
            broadcast(server, "Stardust: etoiles d'achievements redistribuees entre "
                    + players.size() + " joueur(s) connecte(s).");
            syncAll(server);
        }

        return new RedistributeResult(players.size(), sources, added, reassigned, unchanged, skipped);
    }

    /**
     * Work happens when the counter is zero, after which it is set to 120 and counted back down.
     * The scans therefore run on ticks 0, 121, 242 and so on.
     */
    private static void tick(MinecraftServer server) {
        if (scanCooldown > 0) {
            scanCooldown--;
            return;
        }
        scanCooldown = ADVANCEMENT_SCAN_INTERVAL_TICKS;

        // Stars are generated first, then advancement stars are added, then proposals are settled.
        // All three results feed a single syncAll.
        boolean changed = ensureGeneratedNodes(server);
        if (scanAdvancements(server)) {
            changed = true;
        }
        if (resolveProposals(server)) {
            changed = true;
        }

        if (changed) {
            syncAll(server);
        }
    }

    /**
     * Only advancements without a star yet are considered, and only online players can be
     * credited. The fairness counts start at zero on every scan, so they balance discoverers
     * within one scan only.
     */
    private static boolean scanAdvancements(MinecraftServer server) {
        StardustSavedData data = dataWithGeneratedNodes(server);
        boolean changed = false;
        long seed = server.overworld().getSeed();
        long gameTime = server.overworld().getGameTime();
        Map<UUID, Integer> assignments = new HashMap<>();
        List<ServerPlayer> players = server.getPlayerList().getPlayers().stream()
                .sorted(Comparator.comparing(candidate -> candidate.getUUID().toString()))
                .toList();
        for (ServerPlayer player : players) {
            assignments.put(player.getUUID(), 0);
        }

        List<AdvancementHolder> advancements = server.getAdvancements().getAllAdvancements().stream()
                .filter(candidate -> !shouldSkipAdvancement(candidate))
                .sorted(Comparator.comparing(candidate -> candidate.id().toString()))
                .toList();
        for (AdvancementHolder advancement : advancements) {
            String source = advancement.id().toString();
            if (data.nodeBySource(source).isPresent()) {
                continue;
            }

            List<ServerPlayer> eligiblePlayers = players.stream()
                    .filter(candidate -> candidate.getAdvancements().getOrStartProgress(advancement).isDone())
                    .toList();
            if (eligiblePlayers.isEmpty()) {
                continue;
            }

            ServerPlayer discoverer = chooseFairDiscoverer(source, eligiblePlayers, assignments);
            assignments.computeIfPresent(discoverer.getUUID(), (uuid, count) -> count + 1);
            // addNode returns the stored star, and its source is used for the announcement.
            StardustNode node = data.addNode(StardustNode.fromAdvancement(advancement, discoverer, seed, gameTime));
            broadcast(server, "Stardust: " + discoverer.getName().getString() + " a revele une nouvelle etoile: "
                    + shortName(node.source()) + ".");
            changed = true;
        }
        return changed;
    }

    /**
     * Picks the eligible player with the fewest stars credited so far. Ties are broken by the
     * per-advancement hash, then by the UUID string. orElseThrow would fail on an empty list, and
     * both callers skip empty lists beforehand.
     */
    private static ServerPlayer chooseFairDiscoverer(String source, List<ServerPlayer> players, Map<UUID, Integer> assignments) {
        return players.stream()
                .min(Comparator
                        .comparingInt((ServerPlayer player) -> assignments.getOrDefault(player.getUUID(), 0))
                        .thenComparingLong(player -> fairTieBreak(source, player))
                        .thenComparing(player -> player.getUUID().toString()))
                .orElseThrow();
    }

    /**
     * The advancement id's hash is mixed into the player's UUID bits, so the tie order between the
     * same two players can differ from one advancement to the next.
     */
    private static long fairTieBreak(String source, ServerPlayer player) {
        long uuidHash = player.getUUID().getMostSignificantBits() ^ player.getUUID().getLeastSignificantBits();
        return StardustMath.mix(uuidHash ^ source.hashCode());
    }

    private static boolean shouldSkipAdvancement(AdvancementHolder advancement) {
        String path = advancement.id().getPath();
        // Recipe-unlock advancements, and the roots of the tabs (a path that starts or ends with
        // "root", such as "story/root"), never become stars.
        return path.startsWith("recipes/") || path.startsWith("root") || path.endsWith("/root");
    }

    /**
     * Checks run in this order: the star exists, then the spyglass, then the aim (the last two
     * only for client clicks). Without a draft, a click supports a pending proposal, starts a
     * revision of a constellation, or otherwise silently opens a new draft on that star.
     */
    private static boolean addPoint(ServerPlayer player, int nodeId, boolean requireAim, float viewYaw, float viewPitch) {
        MinecraftServer server = player.level().getServer();
        StardustSavedData data = dataWithGeneratedNodes(server);
        StardustNode node = data.node(nodeId).orElse(null);
        if (node == null) {
            player.sendSystemMessage(Component.literal("Stardust: etoile inconnue."));
            return false;
        }

        if (requireAim && !holdingTelescope(player)) {
            return false;
        }

        if (requireAim && !aimsAt(node, viewYaw, viewPitch)) {
            return false;
        }

        DraftState draft = DRAFTS.get(player.getUUID());
        if (draft == null) {
            Optional<StardustConstellationProposal> proposal = data.proposalContainingNode(node.id());
            if (proposal.isPresent()) {
                return voteProposal(player, data, proposal.get(), true);
            }
            Optional<StardustConstellation> constellation = data.constellationContainingNode(node.id());
            if (constellation.isPresent()) {
                // Starting a revision costs no XP, and the clicked star becomes the active point.
                beginRevision(player, constellation.get(), node.id());
                return true;
            }
            draft = new DraftState(player.getUUID(), player.getName().getString());
            DRAFTS.put(player.getUUID(), draft);
        }

        boolean knownNode = draft.nodeIds.contains(node.id());
        if (!knownNode && draft.nodeIds.size() >= MAX_DRAFT_NODES) {
            player.sendSystemMessage(Component.literal("Stardust: constellation trop grande."));
            return false;
        }

        // The first star of a draft is priced against no previous star and is paid for before it
        // is recorded.
        if (draft.nodeIds.isEmpty()) {
            int cost = StardustMath.costBetween(null, node);
            if (!payExperience(player, cost)) {
                return false;
            }
            draft.nodeIds.add(node.id());
            draft.activeNodeId = node.id();
            draft.xpSpent += cost;
            player.sendSystemMessage(Component.literal("Stardust: etoile mere choisie (" + cost + " XP)."));
            syncAll(server);
            return true;
        }

        // Falls back to the last star in the draft when activeNodeId does not resolve to a known
        // star.
        StardustNode active = activeNode(data.nodes(), draft).orElse(null);
        if (active == null) {
            player.sendSystemMessage(Component.literal("Stardust: point actif introuvable."));
            return false;
        }

        // Clicking the active star again does nothing and gives no message.
        if (active.id() == node.id()) {
            return false;
        }

        // Walking along an existing stroke only moves the active point. It is free and adds
        // nothing, which lets the player branch from an earlier star.
        if (linkExists(draft.links, active.id(), node.id())) {
            draft.activeNodeId = node.id();
            player.sendSystemMessage(Component.literal("Stardust: retour sur une etoile deja tracee."));
            syncAll(server);
            return true;
        }

        if (draft.links.size() >= MAX_DRAFT_LINKS) {
            player.sendSystemMessage(Component.literal("Stardust: constellation trop complexe."));
            return false;
        }

        // Which strokes are allowed is decided entirely by StardustLinkRules.
        if (!StardustLinkRules.canCreateLink(data.nodes(), draft.nodeIds, draft.links, active, node)) {
            player.sendSystemMessage(Component.literal("Stardust: relie une etoile voisine du point actif, ou repasse par un segment existant."));
            return false;
        }

        int cost = StardustMath.costBetween(active, node);
        // XP is taken before the draft changes, so a failed payment leaves the draft untouched.
        if (!payExperience(player, cost)) {
            return false;
        }

        // Linking to a star already in the draft adds only a crossing stroke and does not list the
        // star twice.
        if (!knownNode) {
            draft.nodeIds.add(node.id());
        }
        draft.links.add(new StardustLink(active.id(), node.id()));
        draft.activeNodeId = node.id();
        draft.xpSpent += cost;
        player.sendSystemMessage(Component.literal((knownNode ? "Stardust: croisement ajoute (" : "Stardust: etoile ajoutee (") + cost + " XP)."));
        syncAll(server);
        return true;
    }

    /**
     * Creative players pass without paying. Otherwise the player's total experience must cover the
     * cost, and it is deducted by giving a negative amount.
     */
    private static boolean payExperience(ServerPlayer player, int cost) {
        if (!player.isCreative() && player.totalExperience < cost) {
            player.sendSystemMessage(Component.literal("Stardust: il faut " + cost + " XP pour relier cette etoile."));
            return false;
        }

        if (!player.isCreative()) {
            player.giveExperiencePoints(-cost);
        }
        return true;
    }

    /**
     * Both directions are unit vectors, so the dot product is the cosine of the gap. At 5 degrees
     * off, cos is about 0.9962, which passes. At 10 degrees, cos is about 0.9848, which fails the
     * 0.9903 threshold.
     */
    private static boolean aimsAt(StardustNode node, float viewYaw, float viewPitch) {
        Vec3 look = Vec3.directionFromRotation(viewPitch, viewYaw).normalize();
        Vec3 nodeDirection = StardustMath.direction(node.yaw(), node.altitude());
        return look.dot(nodeDirection) >= AIM_DOT_THRESHOLD;
    }

    /**
     * The spyglass counts in either hand or while it is being used.
     */
    private static boolean holdingTelescope(ServerPlayer player) {
        return player.getMainHandItem().is(Items.SPYGLASS)
                || player.getOffhandItem().is(Items.SPYGLASS)
                || (player.isUsingItem() && player.getUseItem().is(Items.SPYGLASS));
    }

    /**
     * Copies the constellation's stars, links and XP total into a fresh draft. A finished revision
     * then carries the existing drawing forward and is submitted against the constellation's id.
     */
    private static void beginRevision(ServerPlayer player, StardustConstellation constellation, int activeNodeId) {
        DraftState draft = new DraftState(player.getUUID(), player.getName().getString());
        draft.targetConstellationId = constellation.id();
        draft.targetName = constellation.name();
        draft.nodeIds.addAll(constellation.nodeIds());
        draft.links.addAll(constellation.links());
        draft.activeNodeId = activeNodeId;
        draft.xpSpent = constellation.xpSpent();
        DRAFTS.put(player.getUUID(), draft);
        player.sendSystemMessage(Component.literal("Stardust: revision de \"" + constellation.name()
                + "\" commence. Ajoute ou retire des etoiles, puis /stardust finish <nom>."));
        syncAll(player.level().getServer());
    }

    /**
     * Always returns true. The proposal returned by withVote replaces the stored one, and everyone
     * is resynced.
     */
    private static boolean voteProposal(ServerPlayer player, StardustSavedData data, StardustConstellationProposal proposal, boolean support) {
        StardustConstellationProposal voted = proposal.withVote(player.getUUID().toString(), support);
        data.replaceProposal(voted);
        player.sendSystemMessage(Component.literal(support
                ? "Stardust: tu soutiens la proposition \"" + voted.name() + "\"."
                : "Stardust: tu contestes la proposition \"" + voted.name() + "\"."));
        syncAll(player.level().getServer());
        return true;
    }

    /**
     * The proposer is recorded as the first supporter, with no contesters. The colour comes from
     * the proposer's UUID even for a revision, whereas a removal proposal keeps the
     * constellation's colour.
     */
    private static StardustConstellationProposal proposalFromDraft(
            ServerPlayer player,
            DraftState draft,
            String name,
            StardustConstellation target,
            long now
    ) {
        long reviewSeconds = reviewSeconds(target, now);
        // For a new drawing, an empty name falls back to the default targetName, "Constellation".
        String proposalName = StardustConstellation.normalizeName(name == null || name.isBlank() ? draft.targetName : name);
        return new StardustConstellationProposal(
                UUID.randomUUID().toString(),
                draft.targetConstellationId,
                proposalName,
                player.getName().getString(),
                player.getUUID().toString(),
                draft.nodeIds,
                draft.links,
                ownerColor(player),
                draft.xpSpent,
                now,
                now + reviewSeconds,
                List.of(player.getUUID().toString()),
                List.of()
        );
    }

    /**
     * Keeps the constellation's id, name, colour and XP total, and drops the star together with
     * every link touching it. Example: links A-B and B-C with B removed leave stars A and C and no
     * links.
     */
    private static StardustConstellationProposal proposalRemovingNode(
            ServerPlayer player,
            StardustConstellation constellation,
            int nodeId,
            long now
    ) {
        List<Integer> nodes = constellation.nodeIds().stream()
                .filter(id -> id != nodeId)
                .toList();
        List<StardustLink> links = constellation.links().stream()
                .filter(link -> link.fromNodeId() != nodeId && link.toNodeId() != nodeId)
                .toList();
        long reviewSeconds = reviewSeconds(constellation, now);
        return new StardustConstellationProposal(
                UUID.randomUUID().toString(),
                constellation.id(),
                constellation.name(),
                player.getName().getString(),
                player.getUUID().toString(),
                nodes,
                links,
                constellation.color(),
                constellation.xpSpent(),
                now,
                now + reviewSeconds,
                List.of(player.getUUID().toString()),
                List.of()
        );
    }

    private static boolean resolveProposals(MinecraftServer server) {
        StardustSavedData data = dataWithGeneratedNodes(server);
        long now = realtimeSeconds();
        boolean changed = false;
        for (StardustConstellationProposal proposal : data.proposals()) {
            if (proposal.resolvesAtRealtime() > now) {
                continue;
            }

            StardustConstellation target = proposal.isRevision()
                    ? data.constellation(proposal.targetConstellationId()).orElse(null)
                    : null;
            // A revision whose target has disappeared is dropped without any broadcast.
            if (proposal.isRevision() && target == null) {
                data.removeProposal(proposal.id());
                changed = true;
                continue;
            }

            ProposalOutcome outcome = proposalOutcome(proposal, target, now);
            if (outcome == ProposalOutcome.ACCEPT) {
                data.applyProposal(proposal, server.overworld().getGameTime(), now);
                broadcast(server, "Stardust: la proposition \"" + proposal.name() + "\" est gravee dans le ciel.");
                changed = true;
            } else if (outcome == ProposalOutcome.REJECT) {
                data.removeProposal(proposal.id());
                broadcast(server, "Stardust: la proposition \"" + proposal.name() + "\" est contestee et s'efface.");
                changed = true;
            } else {
                // Extends by half the normal review time, never less than 60 seconds. A new
                // proposal gets 150 seconds. A revision of a 2-day-old constellation (35 minutes)
                // gets 1050 seconds.
                long extension = Math.max(60L, reviewSeconds(target, now) / 2L);
                data.replaceProposal(proposal.withResolvesAt(now + extension));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * A proposal that reaches its deadline with no contesters is accepted whatever its support.
     * Otherwise one side needs more votes than the other plus the resistance. Example: 2
     * supporters against 1 contester is accepted for a new drawing, but extended for a revision of
     * a 10-day-old constellation, where the resistance is 1.
     */
    private static ProposalOutcome proposalOutcome(StardustConstellationProposal proposal, StardustConstellation target, long now) {
        int supporters = proposal.supporters().size();
        int contesters = proposal.contesters().size();
        if (contesters == 0) {
            return ProposalOutcome.ACCEPT;
        }

        int resistance = revisionResistance(target, now);
        if (supporters > contesters + resistance) {
            return ProposalOutcome.ACCEPT;
        }
        if (contesters > supporters + resistance) {
            return ProposalOutcome.REJECT;
        }
        return ProposalOutcome.EXTEND;
    }

    // One extra vote of margin per real week of age, capped at two.
    private static int revisionResistance(StardustConstellation target, long now) {
        // New drawings have no target and face no extra margin.
        if (target == null) {
            return 0;
        }

        return (int) Math.min(2L, realAgeSeconds(target, now) / (7L * 24L * 60L * 60L));
    }

    private static long reviewSeconds(StardustConstellation target, long now) {
        if (target == null) {
            return NEW_PROPOSAL_REVIEW_SECONDS;
        }

        // Integer division floors the age, so a 23-hour-old target still counts as 0 days.
        long ageDays = realAgeSeconds(target, now) / (24L * 60L * 60L);
        return Math.min(MAX_REVIEW_SECONDS, BASE_REVISION_REVIEW_SECONDS + ageDays * EXTRA_REVIEW_PER_REAL_DAY_SECONDS);
    }

    private static long realAgeSeconds(StardustConstellation constellation, long now) {
        // A missing or non-positive creation time is treated as now, giving age 0. A creation time
        // in the future is also clamped to 0.
        long created = constellation.createdAtRealtime() > 0L ? constellation.createdAtRealtime() : now;
        return Math.max(0L, now - created);
    }

    private static long realtimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Seconds under a minute are dropped and the result is at least "1min". 3720 gives "1h 2min",
     * 3600 gives "1h", and 45 gives "1min".
     */
    private static String formatDuration(long seconds) {
        long value = Math.max(0L, seconds);
        long hours = value / 3600L;
        long minutes = (value % 3600L) / 60L;
        if (hours > 0L) {
            return hours + "h" + (minutes > 0L ? " " + minutes + "min" : "");
        }
        return Math.max(1L, minutes) + "min";
    }

    /**
     * Returns empty only when neither the active id nor the draft's last star matches a known
     * star.
     */
    private static Optional<StardustNode> activeNode(List<StardustNode> nodes, DraftState draft) {
        Optional<StardustNode> active = nodeById(nodes, draft.activeNodeId);
        if (active.isPresent()) {
            return active;
        }
        if (!draft.nodeIds.isEmpty()) {
            return nodeById(nodes, draft.nodeIds.getLast());
        }
        return active;
    }

    private static Optional<StardustNode> nodeById(List<StardustNode> nodes, int id) {
        return nodes.stream()
                .filter(node -> node.id() == id)
                .findFirst();
    }

    private static boolean linkExists(List<StardustLink> links, int firstNodeId, int secondNodeId) {
        return links.stream().anyMatch(link -> link.connects(firstNodeId, secondNodeId));
    }

    private static void broadcast(MinecraftServer server, String message) {
        Component component = Component.literal(message);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(component);
        }
    }

    /**
     * Generation is triggered on almost every path through this class, and its result is ignored
     * here.
     */
    private static StardustSavedData dataWithGeneratedNodes(MinecraftServer server) {
        StardustSavedData data = StardustSavedData.get(server);
        data.ensureGeneratedNodes(server.overworld().getSeed(), 0L);
        return data;
    }

    /**
     * Returns the generation result so tick can tell whether a sync is needed.
     */
    private static boolean ensureGeneratedNodes(MinecraftServer server) {
        return StardustSavedData.get(server).ensureGeneratedNodes(server.overworld().getSeed(), 0L);
    }

    /**
     * Derived only from the UUID, so a player gets the same colour on every proposal.
     */
    private static int ownerColor(ServerPlayer player) {
        long hash = StardustMath.mix(player.getUUID().getMostSignificantBits() ^ player.getUUID().getLeastSignificantBits());
        return StardustMath.colorFromHash(hash);
    }

    /**
     * Keeps the text after the last '/' or ':'. "minecraft:story/mine_stone" gives "mine_stone". A
     * trailing separator or no separator returns the whole string.
     */
    private static String shortName(String source) {
        int slash = source.lastIndexOf('/');
        int colon = source.lastIndexOf(':');
        int index = Math.max(slash, colon);
        return index >= 0 && index + 1 < source.length() ? source.substring(index + 1) : source;
    }

    /**
     * An empty targetConstellationId marks a new drawing, and activeNodeId -1 marks that no star
     * is active.
     */
    private static final class DraftState {
        private final UUID playerId;
        private final String playerName;
        private final List<Integer> nodeIds = new ArrayList<>();
        private final List<StardustLink> links = new ArrayList<>();
        private String targetConstellationId = "";
        private String targetName = "Constellation";
        private int activeNodeId = -1;
        private int xpSpent;

        private DraftState(UUID playerId, String playerName) {
            this.playerId = playerId;
            this.playerName = playerName;
        }

        /**
         * The snapshot leaves out the revision target and the name, so clients see only the
         * player, the points, the strokes, the active star and the XP spent.
         */
        private StardustDraft snapshot() {
            return new StardustDraft(playerId, playerName, nodeIds, links, activeNodeId, xpSpent);
        }
    }

    public record Status(int nodes, int constellations, int proposals, int drafts, int markers) {
    }

    /**
     * total counts the drafts together with the saved-data removals.
     */
    public record ResetResult(int constellations, int proposals, int archivedConstellations, int markers, int drafts) {
        public int total() {
            return constellations + proposals + archivedConstellations + markers + drafts;
        }
    }

    /**
     * skipped counts advancements that no online player had completed.
     */
    public record RedistributeResult(int players, int sources, int added, int reassigned, int unchanged, int skipped) {
    }

    private enum ProposalOutcome {
        ACCEPT,
        REJECT,
        EXTEND
    }
}
