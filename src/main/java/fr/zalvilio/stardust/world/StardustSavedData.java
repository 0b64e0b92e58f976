/*
 * Persistent per-world sky state stored with the overworld: stars, active constellations, pending
 * proposals, constellations archived by revisions, and direction markers. Each list is held as a
 * private mutable copy; public getters return sorted read-only copies, and mutators change the
 * lists and call setDirty so the game writes them out. Stars are deduplicated by source string
 * while resolveId keeps ids unique. Proposals enter through putProposal or replaceProposal and
 * leave through applyProposal, which turns them into constellations, or through removeProposal.
 */
package fr.zalvilio.stardust.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fr.zalvilio.stardust.StardustMod;
import fr.zalvilio.stardust.sky.StardustConstellation;
import fr.zalvilio.stardust.sky.StardustConstellationProposal;
import fr.zalvilio.stardust.sky.StardustDirectionMarker;
import fr.zalvilio.stardust.sky.StardustGeneratedSky;
import fr.zalvilio.stardust.sky.StardustNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class StardustSavedData extends SavedData {
	/**
	 * Every list is optional and defaults to empty, so data saved before a list existed still
	 * loads.
	 */
	private static final Codec<StardustSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		StardustNode.CODEC.listOf().optionalFieldOf("nodes", List.of()).forGetter(StardustSavedData::nodesForCodec),
		StardustConstellation.CODEC.listOf().optionalFieldOf("constellations", List.of())
			.forGetter(StardustSavedData::constellationsForCodec),
		StardustConstellationProposal.CODEC.listOf().optionalFieldOf("proposals", List.of())
			.forGetter(StardustSavedData::proposalsForCodec),
		StardustConstellation.CODEC.listOf().optionalFieldOf("archived_constellations", List.of())
			.forGetter(StardustSavedData::archivedConstellationsForCodec),
		StardustDirectionMarker.CODEC.listOf().optionalFieldOf("direction_markers", List.of())
			.forGetter(StardustSavedData::markersForCodec)
	).apply(instance, StardustSavedData::new));
	/**
	 * Registered under the "sky" id, with the no-argument constructor for new worlds and CODEC for
	 * loading and saving.
	 */
	private static final SavedDataType<StardustSavedData> TYPE = new SavedDataType<>(
		StardustMod.id("sky"), StardustSavedData::new, CODEC, null);

	private final List<StardustNode> nodes;
	private final List<StardustConstellation> constellations;
	private final List<StardustConstellationProposal> proposals;
	private final List<StardustConstellation> archivedConstellations;
	private final List<StardustDirectionMarker> markers;

	public StardustSavedData() {
		this(List.of(), List.of(), List.of(), List.of(), List.of());
	}

	public StardustSavedData(
		final List<StardustNode> nodes,
		final List<StardustConstellation> constellations,
		final List<StardustConstellationProposal> proposals,
		final List<StardustConstellation> archivedConstellations,
		final List<StardustDirectionMarker> markers
	) {
		// Each list is copied into an ArrayList so lists decoded by the codec or built by List.of
		// can be mutated later; a null list becomes empty.
		this.nodes = new ArrayList<>(nodes == null ? List.of() : nodes);
		this.constellations = new ArrayList<>(constellations == null ? List.of() : constellations);
		this.proposals = new ArrayList<>(proposals == null ? List.of() : proposals);
		this.archivedConstellations = new ArrayList<>(archivedConstellations == null ? List.of() : archivedConstellations);
		this.markers = new ArrayList<>(markers == null ? List.of() : markers);
	}

	/**
	 * Loads or creates the data in overworld storage; without an overworld it returns a detached
	 * empty instance whose changes are never saved.
	 */
	public static StardustSavedData get(final MinecraftServer server) {
		final ServerLevel level = server.getLevel(Level.OVERWORLD);

		if (level == null) {
			return new StardustSavedData();
		}

		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * Getters sort a copy and return it through toList, which is unmodifiable, so callers cannot
	 * change stored state through them.
	 */
	public List<StardustNode> nodes() {
		return this.nodes.stream().sorted(Comparator.comparingInt(StardustNode::id)).toList();
	}

	public List<StardustConstellation> constellations() {
		return this.constellations.stream().sorted(Comparator.comparingLong(StardustConstellation::createdAt)).toList();
	}

	public List<StardustConstellationProposal> proposals() {
		return this.proposals.stream().sorted(Comparator.comparingLong(StardustConstellationProposal::proposedAtRealtime)).toList();
	}

	public List<StardustConstellation> archivedConstellations() {
		return this.archivedConstellations.stream().sorted(Comparator.comparingLong(StardustConstellation::createdAt)).toList();
	}

	public List<StardustDirectionMarker> markers() {
		return this.markers.stream().sorted(Comparator.comparing(StardustDirectionMarker::label)).toList();
	}

	public Optional<StardustNode> node(final int id) {
		return this.nodes.stream().filter(node -> node.id() == id).findFirst();
	}

	public Optional<StardustNode> nodeBySource(final String source) {
		return this.nodes.stream().filter(node -> node.source().equals(source)).findFirst();
	}

	public Optional<StardustConstellation> constellation(final String id) {
		return this.constellations.stream().filter(constellation -> constellation.id().equals(id)).findFirst();
	}

	/**
	 * Matches a star listed in nodeIds or sitting at either end of any link; when several
	 * constellations match, the one with the latest createdAt wins.
	 */
	public Optional<StardustConstellation> constellationContainingNode(final int nodeId) {
		return this.constellations.stream()
			.filter(constellation ->
				constellation.nodeIds().contains(nodeId)
					|| constellation.links().stream()
					.anyMatch(link -> link.fromNodeId() == nodeId || link.toNodeId() == nodeId))
			.max(Comparator.comparingLong(StardustConstellation::createdAt));
	}

	public Optional<StardustConstellationProposal> proposal(final String id) {
		return this.proposals.stream().filter(proposal -> proposal.id().equals(id)).findFirst();
	}

	/**
	 * When several proposals contain the star, the one with the latest proposedAtRealtime wins.
	 */
	public Optional<StardustConstellationProposal> proposalContainingNode(final int nodeId) {
		return this.proposals.stream()
			.filter(proposal -> proposal.containsNode(nodeId))
			.max(Comparator.comparingLong(StardustConstellationProposal::proposedAtRealtime));
	}

	/**
	 * Adds the star only when its source is new, after bumping its id past clashes; for a known
	 * source nothing changes and the stored star is returned, so callers always get the star
	 * actually held.
	 */
	public StardustNode addNode(final StardustNode candidate) {
		final StardustNode node = resolveId(candidate);

		if (this.nodeBySource(node.source()).isEmpty()) {
			this.nodes.add(node);
			this.setDirty();
		}

		return this.nodeBySource(node.source()).orElse(node);
	}

	/**
	 * Upsert by source that returns true when a star was added or changed. A replacement keeps the
	 * stored id, and takes the candidate's unlock time only when positive: a candidate with 0
	 * keeps a stored 1200.
	 */
	public boolean putNode(final StardustNode candidate) {
		final Optional<StardustNode> existingOptional = this.nodeBySource(candidate.source());

		if (existingOptional.isEmpty()) {
			this.addNode(candidate);
			return true;
		}

		final StardustNode existing = existingOptional.get();
		final StardustNode replacement = new StardustNode(
			existing.id(),
			candidate.source(),
			candidate.yaw(),
			candidate.altitude(),
			candidate.color(),
			candidate.brightness(),
			candidate.discoverer(),
			candidate.unlockedAt() > 0L ? candidate.unlockedAt() : existing.unlockedAt()
		);

		// Nothing is written and setDirty is not called when the fields match within float
		// tolerance.
		if (sameNode(existing, replacement)) {
			return false;
		}

		for (int index = 0; index < this.nodes.size(); index++) {
			if (this.nodes.get(index).source().equals(existing.source())) {
				this.nodes.set(index, replacement);
				this.setDirty();
				return true;
			}
		}

		return false;
	}

	/**
	 * Merges the generated sky into stored stars: unknown sources are added with a resolved id,
	 * known ones refreshed in place. setDirty runs once at the end, only when something changed.
	 */
	public boolean ensureGeneratedNodes(final long seed, final long createdAt) {
		boolean changed = false;

		for (final StardustNode generated : StardustGeneratedSky.nodes(seed, createdAt)) {
			final Optional<StardustNode> existing = this.nodeBySource(generated.source());

			if (existing.isPresent()) {
				changed |= refreshGeneratedNode(existing.get(), generated);
				continue;
			}

			this.nodes.add(this.resolveId(generated));
			changed = true;
		}

		if (changed) {
			this.setDirty();
		}

		return changed;
	}

	// Bumps the id until it no longer clashes with a node from another source.
	private StardustNode resolveId(final StardustNode candidate) {
		StardustNode node = candidate;

		// A clash is only with a star of another source: if ids 42 and 43 are taken by other
		// sources, a candidate with id 42 ends at 44.
		while (conflicts(node)) {
			node = new StardustNode(
				node.id() + 1,
				node.source(),
				node.yaw(),
				node.altitude(),
				node.color(),
				node.brightness(),
				node.discoverer(),
				node.unlockedAt()
			);
		}

		return node;
	}

	/**
	 * Like putNode's replacement, but always keeps the stored unlock time and leaves setDirty to
	 * ensureGeneratedNodes.
	 */
	private boolean refreshGeneratedNode(final StardustNode existing, final StardustNode generated) {
		final StardustNode replacement = new StardustNode(
			existing.id(),
			generated.source(),
			generated.yaw(),
			generated.altitude(),
			generated.color(),
			generated.brightness(),
			generated.discoverer(),
			existing.unlockedAt()
		);

		if (sameNode(existing, replacement)) {
			return false;
		}

		for (int index = 0; index < this.nodes.size(); index++) {
			if (this.nodes.get(index).source().equals(existing.source())) {
				this.nodes.set(index, replacement);
				return true;
			}
		}

		return false;
	}

	/**
	 * Floats compare within 0.0001 so rounding noise in regenerated positions is not taken as a
	 * change.
	 */
	private static boolean sameNode(final StardustNode first, final StardustNode second) {
		return first.id() == second.id()
			&& first.source().equals(second.source())
			&& Math.abs(first.yaw() - second.yaw()) < 0.0001F
			&& Math.abs(first.altitude() - second.altitude()) < 0.0001F
			&& first.color() == second.color()
			&& Math.abs(first.brightness() - second.brightness()) < 0.0001F
			&& first.discoverer().equals(second.discoverer())
			&& first.unlockedAt() == second.unlockedAt();
	}

	private boolean conflicts(final StardustNode candidate) {
		return this.node(candidate.id())
			.filter(existing -> !existing.source().equals(candidate.source()))
			.isPresent();
	}

	public void addConstellation(final StardustConstellation constellation) {
		this.constellations.add(constellation);
		this.setDirty();
	}

	/**
	 * Replaces any proposal with the same id, or any revision aimed at the same constellation, so
	 * each constellation has at most one pending revision.
	 */
	public void putProposal(final StardustConstellationProposal candidate) {
		this.proposals.removeIf(proposal -> sameProposalSlot(proposal, candidate));
		this.proposals.add(candidate);
		this.setDirty();
	}

	/**
	 * Unlike putProposal, only a proposal with the same id is replaced.
	 */
	public void replaceProposal(final StardustConstellationProposal proposal) {
		this.proposals.removeIf(existing -> existing.id().equals(proposal.id()));
		this.proposals.add(proposal);
		this.setDirty();
	}

	public void removeProposal(final String id) {
		if (this.proposals.removeIf(proposal -> proposal.id().equals(id))) {
			this.setDirty();
		}
	}

	public void applyProposal(
		final StardustConstellationProposal proposal,
		final long gameTime,
		final long realTimeSeconds
	) {
		// The revision target is looked up before it is removed, so it can be archived and its
		// creation times carried over.
		final StardustConstellation revisedTarget = proposal.isRevision()
			? this.constellation(proposal.targetConstellationId()).orElse(null)
			: null;
		if (proposal.isRevision()) {
			// The removal runs even if the target is missing; only a target that was found is
			// archived.
			this.constellations.removeIf(constellation -> constellation.id().equals(proposal.targetConstellationId()));
			if (revisedTarget != null) {
				this.archivedConstellations.add(revisedTarget);
			}
		}

		// A proposal with fewer than two stars or no links creates nothing; a revision of that
		// kind leaves the old constellation only in the archive.
		if (proposal.nodeIds().size() >= 2 && !proposal.links().isEmpty()) {
			// A revision keeps the target's id and game-time creation, and its real-time creation
			// when that is positive, falling back to the current real time.
			final long createdAt = revisedTarget == null ? gameTime : revisedTarget.createdAt();
			final long createdAtRealtime = revisedTarget == null
				? realTimeSeconds
				: normalizedRealtime(revisedTarget, realTimeSeconds);
			final String constellationId = proposal.isRevision() ? proposal.targetConstellationId() : proposal.id();

			this.constellations.add(new StardustConstellation(
				constellationId,
				proposal.name(),
				proposal.proposer(),
				proposal.proposerId(),
				proposal.nodeIds(),
				proposal.links(),
				proposal.color(),
				proposal.xpSpent(),
				createdAt,
				createdAtRealtime
			));
		}

		// The proposal is removed whether or not a constellation was created.
		this.proposals.removeIf(existing -> existing.id().equals(proposal.id()));
		this.setDirty();
	}

	/**
	 * Keeps one marker per label; a new marker with an existing label replaces the old one.
	 */
	public void putMarker(final StardustDirectionMarker candidate) {
		final String label = candidate.label();

		this.markers.removeIf(marker -> marker.label().equals(label));
		this.markers.add(candidate);
		this.setDirty();
	}

	/**
	 * Clears constellations, proposals, archive and markers but keeps every star; the returned
	 * counts are taken before clearing, and nothing is marked dirty when all four lists were
	 * already empty.
	 */
	public ResetSummary resetConstellationState() {
		final ResetSummary summary = new ResetSummary(
			this.constellations.size(),
			this.proposals.size(),
			this.archivedConstellations.size(),
			this.markers.size()
		);

		if (summary.total() <= 0) {
			return summary;
		}

		this.constellations.clear();
		this.proposals.clear();
		this.archivedConstellations.clear();
		this.markers.clear();
		this.setDirty();

		return summary;
	}

	/**
	 * Codec getters hand out the live lists, not sorted copies, so saved order follows insertion.
	 */
	private List<StardustNode> nodesForCodec() {
		return this.nodes;
	}

	private List<StardustConstellation> constellationsForCodec() {
		return this.constellations;
	}

	private List<StardustConstellationProposal> proposalsForCodec() {
		return this.proposals;
	}

	private List<StardustConstellation> archivedConstellationsForCodec() {
		return this.archivedConstellations;
	}

	private List<StardustDirectionMarker> markersForCodec() {
		return this.markers;
	}

	private static boolean sameProposalSlot(
		final StardustConstellationProposal first,
		final StardustConstellationProposal second
	) {
		// Same id always shares a slot; otherwise only two revisions with the same target
		// constellation do.
		if (first.id().equals(second.id())) {
			return true;
		}

		return first.isRevision()
			&& second.isRevision()
			&& first.targetConstellationId().equals(second.targetConstellationId());
	}

	private static long normalizedRealtime(final StardustConstellation constellation, final long fallback) {
		// A stored real-time creation of 0 or less counts as unknown and is replaced by the
		// fallback.
		return constellation.createdAtRealtime() > 0L ? constellation.createdAtRealtime() : fallback;
	}

	public record ResetSummary(
		int constellations,
		int proposals,
		int archivedConstellations,
		int markers
	) {
		public int total() {
			return this.constellations + this.proposals + this.archivedConstellations + this.markers;
		}
	}
}
