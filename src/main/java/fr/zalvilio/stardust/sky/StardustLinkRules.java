/*
 * Decides whether a new link may join an anchor star to a candidate star, measuring everything as
 * angular distance on the sky through StardustMath. canCreateLink runs its checks in a fixed order
 * and stops at the first failure: the pair is not already linked, the distance is above 0.01 and
 * at most 42 degrees, no unused star blocks the path near the anchor, and the candidate ranks
 * among the 18 nearest eligible neighbours. The node, used-id and link lists are only read.
 */
package fr.zalvilio.stardust.sky;

import java.util.List;

public final class StardustLinkRules {
	public static final double MAX_LINK_DEGREES = 42.0;
	private static final int MAX_LINK_NEIGHBORS = 18;
	private static final double FRONT_BLOCKER_CORRIDOR_DEGREES = 2.6;
	private static final double FRONT_BLOCKER_MIN_GAP_DEGREES = 3.0;

	private StardustLinkRules() {
	}

	public static boolean canCreateLink(
		final List<StardustNode> nodes,
		final List<Integer> usedNodeIds,
		final List<StardustLink> links,
		final StardustNode anchor,
		final StardustNode candidate
	) {
		if (linkExists(links, anchor.id(), candidate.id())) {
			return false;
		}

		final double distance = StardustMath.angularDistanceDegrees(anchor, candidate);

		// Distances of 0.01 degrees or less treat the two stars as one point; a candidate 45
		// degrees away fails the upper bound.
		if (distance <= 0.01 || distance > MAX_LINK_DEGREES) {
			return false;
		}

		if (hasUntracedFrontBlocker(nodes, usedNodeIds, anchor, candidate, distance)) {
			return false;
		}

		// Rank 1 means the nearest eligible star, so a candidate with 18 closer eligible stars
		// gets rank 19 and is refused.
		return neighborRank(nodes, usedNodeIds, links, anchor, candidate, distance) <= MAX_LINK_NEIGHBORS;
	}

	// Counts how many free, unlinked nodes lie closer to the anchor than the candidate does.
	private static int neighborRank(
		final List<StardustNode> nodes,
		final List<Integer> usedNodeIds,
		final List<StardustLink> links,
		final StardustNode anchor,
		final StardustNode candidate,
		final double candidateDistance
	) {
		// Starting at 1 counts the candidate itself; each eligible star strictly closer to the
		// anchor adds one.
		int rank = 1;

		for (final StardustNode node : nodes) {
			if (node.id() == anchor.id()
				|| node.id() == candidate.id()
				|| usedNodeIds.contains(node.id())
				|| linkExists(links, anchor.id(), node.id())) {
				continue;
			}

			final double distance = StardustMath.angularDistanceDegrees(anchor, node);

			if (distance > 0.01
				&& distance + 0.01 < candidateDistance
				&& distance <= MAX_LINK_DEGREES) {
				rank++;
			}
		}

		return rank;
	}

	// True when an unused node sits roughly on the path between anchor and candidate, clearly nearer the anchor.
	private static boolean hasUntracedFrontBlocker(
		final List<StardustNode> nodes,
		final List<Integer> usedNodeIds,
		final StardustNode anchor,
		final StardustNode candidate,
		final double distance
	) {
		for (final StardustNode node : nodes) {
			if (node.id() == anchor.id()
				|| node.id() == candidate.id()
				|| usedNodeIds.contains(node.id())) {
				continue;
			}

			final double anchorToNode = StardustMath.angularDistanceDegrees(anchor, node);
			// Only stars at least 3 degrees nearer the anchor count: with the candidate at 20
			// degrees, a star at 16 is tested and a star at 17.5 is skipped.
			if (anchorToNode <= 0.01
				|| anchorToNode + FRONT_BLOCKER_MIN_GAP_DEGREES >= distance) {
				continue;
			}

			final double nodeToCandidate = StardustMath.angularDistanceDegrees(node, candidate);
			// The detour through the star adds at most 2.6 degrees, so it lies close to the path:
			// 16 + 5 = 21 is within 20 + 2.6 and blocks the link. Used stars were skipped above
			// and never block.
			if (anchorToNode + nodeToCandidate <= distance + FRONT_BLOCKER_CORRIDOR_DEGREES) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Linear scan over every link, run once per candidate and once per star in neighborRank.
	 */
	private static boolean linkExists(final List<StardustLink> links, final int firstNodeId, final int secondNodeId) {
		return links.stream().anyMatch(link -> link.connects(firstNodeId, secondNodeId));
	}
}
