/*
 * Draws a custom star dome each frame from the client-side sky state: background stars or known
 * nodes, constellation, proposal and draft links, and direction markers. Positions are unit
 * directions from yaw and altitude, pushed out to a radius that grows with render distance; star
 * and marker sizes scale with the same radius. Colours fade with time of day and weather, and any
 * star within 9 degrees of the sun or moon is skipped. When constellations exist and an optional
 * external overlay reports active, constellations are drawn again through separate render types,
 * even by day. Work is submitted as deferred geometry callbacks, so the drawing helpers run when
 * the collector invokes them.
 */
package fr.zalvilio.stardust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zalvilio.stardust.sky.StardustConstellation;
import fr.zalvilio.stardust.sky.StardustConstellationProposal;
import fr.zalvilio.stardust.sky.StardustDirectionMarker;
import fr.zalvilio.stardust.sky.StardustDraft;
import fr.zalvilio.stardust.sky.StardustGeneratedSky;
import fr.zalvilio.stardust.sky.StardustLink;
import fr.zalvilio.stardust.sky.StardustMath;
import fr.zalvilio.stardust.sky.StardustNode;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.StardustRenderTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

public final class StardustSkyRenderer {
	/**
	 * Star and marker sizes in this class are given for a dome of this radius and scaled by the
	 * real radius divided by it.
	 */
	private static final double REFERENCE_SKY_RADIUS = 96.0D;
	private static final double MIN_SKY_RADIUS = 384.0D;
	private static final double MAX_SKY_RADIUS = 4096.0D;
	private static final double SKY_RADIUS_PADDING = 192.0D;
	private static final int BACKGROUND_COLOR = 0xFFDAE9FF;
	private static final int SELECTED_COLOR = 0xFFFFFFFF;
	private static final int ACTIVE_COLOR = 0xFFFFF0B6;
	private static final int MARKER_COLOR = 0xFFFFE176;
	private static final int DRAFT_COLOR = 0xFFC0F6FF;
	private static final int PROPOSAL_COLOR = 0xFFFFD48A;
	private static final int GREAT_CIRCLE_STEPS = 14;
	/**
	 * About 0.9877: a direction whose dot product with the sun or moon direction reaches this lies
	 * within 9 degrees of its centre.
	 */
	private static final double CELESTIAL_OCCLUSION_DOT = Math.cos(Math.toRadians(9.0D));
	/**
	 * Any alpha at or below this counts as invisible, so the matching geometry is not submitted at
	 * all.
	 */
	private static final float MIN_RENDER_ALPHA = 0.02F;
	private static final float ATLAS_DAY_CONSTELLATION_ALPHA = 0.62F;
	/**
	 * Loaded by name at runtime, so this class compiles and runs without that class on the
	 * classpath.
	 */
	private static final String ATLAS_OVERLAY_CLASS = "fr.zalvilio.atlas.client.AtlasExternalOverlays";

	/**
	 * Cached reflective handle, reused every frame once found.
	 */
	private static Method atlasOverlayActiveMethod;
	/**
	 * Set after a failed lookup or call, so later frames skip the reflective search.
	 */
	private static boolean atlasOverlayLookupFailed;

	private StardustSkyRenderer() {
	}

	/**
	 * Each call adds another listener to the level render event, so calling it twice would submit
	 * every layer twice per frame.
	 */
	public static void register() {
		LevelRenderEvents.COLLECT_SUBMITS.register(StardustSkyRenderer::render);
	}

	private static void render(LevelRenderContext context) {
		Minecraft client = Minecraft.getInstance();
		ClientLevel level = client.level;
		// Nothing is drawn while the custom sky is off, or when there is no level or no player.
		if (!StardustClientSky.enabled() || level == null || client.player == null) {
			return;
		}

		float alpha = nightAlpha(level);
		// The constellation check comes first, so the reflective call is skipped when there is
		// nothing for the overlay to show.
		boolean atlasConstellationOverlay = !StardustClientSky.constellations().isEmpty() && atlasOverlayActive();
		// By day the night alpha is near zero, and the overlay alone can still keep rendering
		// alive.
		if (alpha <= MIN_RENDER_ALPHA && !atlasConstellationOverlay) {
			return;
		}

		PoseStack matrices = context.poseStack();
		if (matrices == null) {
			return;
		}
		Camera camera = client.gameRenderer.getMainCamera();
		// These two camera vectors span the screen plane; the diamonds and crosses are built from
		// them so they always face the camera.
		Vector3fc right = camera.leftVector();
		Vector3fc up = camera.upVector();
		boolean holdingTelescope = StardustClientSky.holdingTelescope(client);

		// The normal layers depend only on night alpha; the overlay below can still draw when
		// these are skipped.
		if (alpha > MIN_RENDER_ALPHA) {
			context.submitNodeCollector().submitCustomGeometry(
				matrices,
				StardustRenderTypes.STARS_OCCLUDED,
				(currentPose, consumer) -> renderStarGeometry(client, level, currentPose, consumer, right, up, alpha, holdingTelescope)
			);
			context.submitNodeCollector().submitCustomGeometry(
				matrices,
				StardustRenderTypes.LINES_OCCLUDED,
				(currentPose, consumer) -> renderLineGeometry(client, currentPose, consumer, right, up, alpha)
			);
		}
		if (atlasConstellationOverlay) {
			// Never below the night alpha, so at night the overlay matches or exceeds the normal
			// pass.
			float overlayAlpha = atlasConstellationAlpha(level, alpha);
			if (overlayAlpha > MIN_RENDER_ALPHA) {
				context.submitNodeCollector().submitCustomGeometry(
					matrices,
					StardustRenderTypes.STARS_THROUGH_WALLS,
					(currentPose, consumer) -> renderConstellationOverlayStars(level, currentPose, consumer, right, up, overlayAlpha)
				);
				context.submitNodeCollector().submitCustomGeometry(
					matrices,
					StardustRenderTypes.LINES_THROUGH_WALLS,
					(currentPose, consumer) -> renderConstellationOverlayLines(currentPose, consumer, overlayAlpha)
				);
			}
		}
	}

	private static void renderStarGeometry(
		Minecraft client,
		ClientLevel level,
		PoseStack.Pose pose,
		VertexConsumer consumer,
		Vector3fc right,
		Vector3fc up,
		float nightAlpha,
		boolean holdingTelescope
	) {
		renderBackgroundStars(level, pose, consumer, right, up, nightAlpha);
		renderNodes(level, pose, consumer, right, up, nightAlpha, holdingTelescope);
	}

	private static void renderLineGeometry(
		Minecraft client,
		PoseStack.Pose pose,
		VertexConsumer consumer,
		Vector3fc right,
		Vector3fc up,
		float nightAlpha
	) {
		renderConstellations(pose, consumer, nightAlpha);
		renderProposals(pose, consumer, nightAlpha);
		renderDrafts(client, pose, consumer, nightAlpha);
		renderMarkers(pose, consumer, right, up, nightAlpha);
	}

	private static void renderBackgroundStars(
		ClientLevel level,
		PoseStack.Pose pose,
		VertexConsumer consumer,
		Vector3fc right,
		Vector3fc up,
		float nightAlpha
	) {
		// Background stars only fill the sky while no nodes are known; once any node arrives, the
		// nodes replace them.
		if (!StardustClientSky.nodes().isEmpty()) {
			return;
		}
		for (StardustBackgroundStar star : StardustClientSky.backgroundStars()) {
			if (occludedByCelestialBody(level, star.yaw(), star.altitude())) {
				continue;
			}
			Vec3 position = skyPosition(star.yaw(), star.altitude());
			// For example, night alpha 1 and brightness 0.5 give alpha 0.32.
			float alpha = nightAlpha * star.brightness() * 0.64f;
			drawFilledDiamond(pose, consumer, position, right, up, star.size(), star.rotationDegrees(), withAlpha(BACKGROUND_COLOR, alpha));
		}
	}

	private static void renderNodes(
		ClientLevel level,
		PoseStack.Pose pose,
		VertexConsumer consumer,
		Vector3fc right,
		Vector3fc up,
		float nightAlpha,
		boolean holdingTelescope
	) {
		Minecraft client = Minecraft.getInstance();
		int selected = StardustClientSky.selectedNodeId();
		int active = StardustClientSky.activeNodeId(client);
		long now = System.currentTimeMillis();
		// The phase repeats every 1200 ms, and the sine swings the pulse between 0.44 and 1.0.
		float selectionPulse = 0.72f + (float) Math.sin(now % 1200L / 1200.0D * Math.PI * 2.0D) * 0.28f;
		for (StardustNode node : StardustClientSky.nodes()) {
			if (occludedByCelestialBody(level, node.yaw(), node.altitude())) {
				continue;
			}
			Vec3 position = skyPosition(node.yaw(), node.altitude());
			// Selection and active highlights apply only while holding the telescope.
			boolean isSelected = holdingTelescope && node.id() == selected;
			boolean isActive = holdingTelescope && node.id() == active;
			// Without the telescope every node counts as eligible, so nothing is dimmed.
			boolean eligible = !holdingTelescope || StardustClientSky.isEligibleLink(client, node);
			float baseSize = StardustGeneratedSky.isGeneratedSource(node.source()) ? 0.34f : 0.40f;
			// Active nodes get 0.56; with the telescope the others grow by 0.04, for example 0.34
			// to 0.38, or 0.40 to 0.44.
			float size = isActive ? 0.56f : holdingTelescope ? baseSize + 0.04f : baseSize;
			float nodeAlpha = eligible ? 0.82f : 0.20f;
			// With the telescope, eligible nodes use 0.82 and others 0.20; without it, all use
			// 0.62. Both night alpha and node brightness then scale this.
			float alpha = nightAlpha * (holdingTelescope ? nodeAlpha : 0.62f) * node.brightness();
			int color = isActive ? ACTIVE_COLOR : node.color();
			drawFilledDiamond(pose, consumer, position, right, up, size, starRotation(node), withAlpha(color, alpha));
			if (isSelected) {
				// Ranges from 0.8856 to 1.02 as the pulse runs from 0.44 to 1.0.
				float selectionSize = 0.78f + selectionPulse * 0.24f;
				// A pulsing halo in the node's colour, with a smaller diamond in the selected
				// colour stacked on top of it.
				drawFilledDiamond(pose, consumer, position, right, up, selectionSize, starRotation(node), withAlpha(node.color(), nightAlpha * node.brightness()));
				drawFilledDiamond(pose, consumer, position, right, up, selectionSize * 0.52f, starRotation(node), withAlpha(SELECTED_COLOR, nightAlpha * 0.72f));
			}
		}
	}

	private static void renderConstellations(PoseStack.Pose pose, VertexConsumer consumer, float nightAlpha) {
		for (StardustConstellation constellation : StardustClientSky.constellations()) {
			int color = withAlpha(constellation.color(), nightAlpha * 0.82f);
			// With no explicit links, the node id list is read as a path: consecutive ids are
			// joined.
			if (constellation.links().isEmpty()) {
				renderSequentialLinks(pose, consumer, constellation.nodeIds(), color, 2.0f);
			} else {
				renderLinks(pose, consumer, constellation.links(), color, 2.0f);
			}
		}
	}

	private static void renderProposals(PoseStack.Pose pose, VertexConsumer consumer, float nightAlpha) {
		for (StardustConstellationProposal proposal : StardustClientSky.proposals()) {
			int color = withAlpha(PROPOSAL_COLOR, nightAlpha * 0.58f);
			if (proposal.links().isEmpty()) {
				renderSequentialLinks(pose, consumer, proposal.nodeIds(), color, 1.3f);
			} else {
				renderLinks(pose, consumer, proposal.links(), color, 1.3f);
			}
		}
	}

	private static void renderDrafts(Minecraft client, PoseStack.Pose pose, VertexConsumer consumer, float nightAlpha) {
		for (StardustDraft draft : StardustClientSky.drafts()) {
			// The local player's own drafts get the selected colour and all others the draft
			// colour; with no player, every draft uses the draft colour.
			int color = client.player != null && draft.playerId().equals(client.player.getUUID())
				? SELECTED_COLOR
				: DRAFT_COLOR;
			int darkened = withAlpha(color, nightAlpha * 0.55f);
			if (draft.links().isEmpty()) {
				renderSequentialLinks(pose, consumer, draft.nodeIds(), darkened, 1.6f);
			} else {
				renderLinks(pose, consumer, draft.links(), darkened, 1.6f);
			}
		}
	}

	private static void renderConstellationOverlayLines(PoseStack.Pose pose, VertexConsumer consumer, float overlayAlpha) {
		for (StardustConstellation constellation : StardustClientSky.constellations()) {
			int color = withAlpha(constellation.color(), overlayAlpha * 0.72f);
			if (constellation.links().isEmpty()) {
				renderSequentialLinks(pose, consumer, constellation.nodeIds(), color, 2.35f);
			} else {
				renderLinks(pose, consumer, constellation.links(), color, 2.35f);
			}
		}
	}

	private static void renderConstellationOverlayStars(
		ClientLevel level,
		PoseStack.Pose pose,
		VertexConsumer consumer,
		Vector3fc right,
		Vector3fc up,
		float overlayAlpha
	) {
		// The set removes node ids shared by several constellations or listed both as nodes and as
		// link ends, so each star is drawn once.
		Set<Integer> nodeIds = new HashSet<>();
		for (StardustConstellation constellation : StardustClientSky.constellations()) {
			nodeIds.addAll(constellation.nodeIds());
			for (StardustLink link : constellation.links()) {
				nodeIds.add(link.fromNodeId());
				nodeIds.add(link.toNodeId());
			}
		}
		for (int nodeId : nodeIds) {
			// Ids with no known node are skipped.
			StardustNode node = StardustClientSky.node(nodeId).orElse(null);
			if (node == null || occludedByCelestialBody(level, node.yaw(), node.altitude())) {
				continue;
			}
			Vec3 position = skyPosition(node.yaw(), node.altitude());
			float alpha = overlayAlpha * 0.82f * node.brightness();
			drawFilledDiamond(pose, consumer, position, right, up, 0.48f, starRotation(node), withAlpha(node.color(), alpha));
		}
	}

	/**
	 * A link whose endpoint is not a known node is dropped silently.
	 */
	private static void renderLinks(PoseStack.Pose pose, VertexConsumer consumer, List<StardustLink> links, int color, float width) {
		for (StardustLink link : links) {
			StardustNode from = StardustClientSky.node(link.fromNodeId()).orElse(null);
			StardustNode to = StardustClientSky.node(link.toNodeId()).orElse(null);
			if (from != null && to != null) {
				drawGreatCircleLine(pose, consumer, from, to, color, width);
			}
		}
	}

	private static void renderSequentialLinks(PoseStack.Pose pose, VertexConsumer consumer, List<Integer> nodeIds, int color, float width) {
		// A list of n ids gives n-1 segments, so fewer than two ids draw nothing. For example, ids
		// 4, 7 and 9 join 4 to 7 and 7 to 9.
		for (int index = 1; index < nodeIds.size(); index++) {
			StardustNode from = StardustClientSky.node(nodeIds.get(index - 1)).orElse(null);
			StardustNode to = StardustClientSky.node(nodeIds.get(index)).orElse(null);
			if (from != null && to != null) {
				drawGreatCircleLine(pose, consumer, from, to, color, width);
			}
		}
	}

	private static void renderMarkers(PoseStack.Pose pose, VertexConsumer consumer, Vector3fc right, Vector3fc up, float nightAlpha) {
		for (StardustDirectionMarker marker : StardustClientSky.markers()) {
			Vec3 position = skyPosition(marker.yaw(), marker.altitude());
			drawCross(pose, consumer, position, right, up, 0.42f, withAlpha(MARKER_COLOR, nightAlpha * 0.90f), 2.0f);
		}
	}

	/**
	 * Blends the two unit directions linearly, then renormalises each point back onto the unit
	 * sphere. This bends the link along the dome's surface instead of cutting a straight chord
	 * through it.
	 */
	private static void drawGreatCircleLine(
		PoseStack.Pose pose,
		VertexConsumer consumer,
		StardustNode from,
		StardustNode to,
		int color,
		float width
	) {
		Vec3 start = StardustMath.direction(from.yaw(), from.altitude());
		Vec3 end = StardustMath.direction(to.yaw(), to.altitude());
		Vec3 previous = start;
		// Read once per link, so all 14 segments share the same radius.
		double radius = skyRadius();
		for (int step = 1; step <= GREAT_CIRCLE_STEPS; step++) {
			double progress = step / (double) GREAT_CIRCLE_STEPS;
			Vec3 current = start.scale(1.0D - progress).add(end.scale(progress)).normalize();
			addLine(pose, consumer, previous.scale(radius), current.scale(radius), color, width);
			previous = current;
		}
	}

	private static void drawCross(
		PoseStack.Pose pose,
		VertexConsumer consumer,
		Vec3 center,
		Vector3fc right,
		Vector3fc up,
		float size,
		int color,
		float width
	) {
		// For example, radius 384 gives scale 4, so size 0.42 makes each arm reach 1.68 units from
		// the centre.
		double scaledSize = size * skyVisualScale();
		Vec3 arm = new Vec3(right.x() * scaledSize, right.y() * scaledSize, right.z() * scaledSize);
		Vec3 vertical = new Vec3(up.x() * scaledSize, up.y() * scaledSize, up.z() * scaledSize);
		addLine(pose, consumer, center.subtract(arm), center.add(arm), color, width);
		addLine(pose, consumer, center.subtract(vertical), center.add(vertical), color, width);
	}

	// Draws the star as one filled quad rotated within the camera plane.
	private static void drawFilledDiamond(
		PoseStack.Pose pose,
		VertexConsumer consumer,
		Vec3 center,
		Vector3fc right,
		Vector3fc up,
		float size,
		float angleDegrees,
		int color
	) {
		// As with crosses, size is the half-diagonal at the reference radius: at radius 384, size
		// 0.40 reaches 1.6 units.
		double scaledSize = size * skyVisualScale();
		double angle = Math.toRadians(angleDegrees);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		// This rotates the screen-plane basis by the angle. At 0 degrees x runs along the first
		// camera vector and y along up, so the corners sit on the screen axes.
		Vec3 x = new Vec3(
			(right.x() * cos + up.x() * sin) * scaledSize,
			(right.y() * cos + up.y() * sin) * scaledSize,
			(right.z() * cos + up.z() * sin) * scaledSize
		);
		Vec3 y = new Vec3(
			(-right.x() * sin + up.x() * cos) * scaledSize,
			(-right.y() * sin + up.y() * cos) * scaledSize,
			(-right.z() * sin + up.z() * cos) * scaledSize
		);
		Vec3 top = center.add(x);
		Vec3 right2 = center.add(y);
		Vec3 bottom = center.subtract(x);
		Vec3 left = center.subtract(y);
		// The corners are passed in order around the outline, so the four vertices form a simple
		// quad rather than a crossed bow-tie.
		addQuad(pose, consumer, top, right2, bottom, left, color);
	}

	private static float starRotation(StardustNode node) {
		// The result depends only on the node id and the source's hash, so a node keeps the same
		// rotation every frame.
		long hash = StardustMath.mix(node.id() * 0x9E3779B97F4A7C15L ^ node.source().hashCode());
		// floorMod keeps the result in 0 to 359 even when the hash is negative.
		return Math.floorMod(hash, 360L);
	}

	private static void addLine(PoseStack.Pose pose, VertexConsumer consumer, Vec3 from, Vec3 to, int color, float width) {
		// Both endpoints carry the segment's direction as their normal, along with colour and
		// width.
		Vec3 normal = to.subtract(from).normalize();
		consumer.addVertex(pose, (float) from.x, (float) from.y, (float) from.z)
			.setColor(color)
			.setLineWidth(width)
			.setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
		consumer.addVertex(pose, (float) to.x, (float) to.y, (float) to.z)
			.setColor(color)
			.setLineWidth(width)
			.setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
	}

	private static void addQuad(
		PoseStack.Pose pose,
		VertexConsumer consumer,
		Vec3 first,
		Vec3 second,
		Vec3 third,
		Vec3 fourth,
		int color
	) {
		addQuadVertex(pose, consumer, first, color);
		addQuadVertex(pose, consumer, second, color);
		addQuadVertex(pose, consumer, third, color);
		addQuadVertex(pose, consumer, fourth, color);
	}

	private static void addQuadVertex(PoseStack.Pose pose, VertexConsumer consumer, Vec3 point, int color) {
		// Quads carry only position and colour, with no normal or width as lines have.
		consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z).setColor(color);
	}

	private static Vec3 skyPosition(float yaw, float altitude) {
		return StardustMath.direction(yaw, altitude).scale(skyRadius());
	}

	private static double skyRadius() {
		Minecraft client = Minecraft.getInstance();
		// Falls back to 12 chunks when no client instance exists.
		double renderDistance = client == null ? 12.0D : client.options.getEffectiveRenderDistance();
		// Keeps the dome just beyond loaded terrain. For example, render distance 12 gives 12 * 16 +
		// 192 = 384, which is the minimum. Distance 32 gives 704. The 4096 cap is reached at 244
		// chunks.
		return Math.max(MIN_SKY_RADIUS, Math.min(MAX_SKY_RADIUS, renderDistance * 16.0D + SKY_RADIUS_PADDING));
	}

	private static double skyVisualScale() {
		// For example, radius 384 gives 4 and the 4096 cap gives about 42.7.
		return skyRadius() / REFERENCE_SKY_RADIUS;
	}

	private static boolean occludedByCelestialBody(ClientLevel level, float yaw, float altitude) {
		Vec3 direction = StardustMath.direction(yaw, altitude);
		// The sun and moon are placed from the same clock that drives the night fade.
		Vec3 sun = sunDirection(level.getDefaultClockTime());
		// The moon is taken as the exact opposite of the sun's direction.
		Vec3 moon = sun.scale(-1.0D);
		return direction.dot(sun) >= CELESTIAL_OCCLUSION_DOT || direction.dot(moon) >= CELESTIAL_OCCLUSION_DOT;
	}

	private static Vec3 sunDirection(long dayTime) {
		double angle = vanillaSunAngleRadians(dayTime);
		// The sun turns in the XY plane: angle 0 gives +Y, and a quarter turn gives -X.
		return new Vec3(-Math.sin(angle), Math.cos(angle), 0.0D).normalize();
	}

	/**
	 * Maps clock time to the sun's angle from straight up. For example, time 6000 gives progress 0 and
	 * angle 0, so the sun points along +Y. Time 18000 gives progress 0.5; the curve is symmetric,
	 * so it maps to 0.5 and an angle of π, which points straight down.
	 */
	private static double vanillaSunAngleRadians(long dayTime) {
		// floorMod keeps negative times in range. For example, time 0 gives progress 0.75.
		double progress = Math.floorMod(dayTime - 6000L, 24000L) / 24000.0D;
		double curvedProgress = cubicBezier(progress, 0.362D, 0.241D, 0.638D, 0.759D);
		return curvedProgress * Math.PI * 2.0D;
	}

	/**
	 * Runs Newton's method for at most six steps to find the curve parameter whose x equals
	 * progress, starting from t equal to progress. It then returns the y of that parameter. The
	 * curve's endpoints are fixed at 0 and 1.
	 */
	private static double cubicBezier(double progress, double x1, double y1, double x2, double y2) {
		double t = progress;
		for (int index = 0; index < 6; index++) {
			double x = bezier(t, x1, x2) - progress;
			double derivative = bezierDerivative(t, x1, x2);
			// A near-flat slope would make the Newton step blow up, so the search stops with the
			// current t.
			if (Math.abs(derivative) < 1.0E-6D) {
				break;
			}
			// Clamping keeps t on the curve segment when a step overshoots.
			t = clamp(t - x / derivative, 0.0D, 1.0D);
		}
		return bezier(t, y1, y2);
	}

	private static double bezier(double t, double p1, double p2) {
		double inverse = 1.0D - t;
		// Cubic Bezier with control values 0, p1, p2 and 1, so t of 0 gives 0 and t of 1 gives 1.
		return 3.0D * inverse * inverse * t * p1 + 3.0D * inverse * t * t * p2 + t * t * t;
	}

	private static double bezierDerivative(double t, double p1, double p2) {
		double inverse = 1.0D - t;
		return 3.0D * inverse * inverse * p1
			+ 6.0D * inverse * t * (p2 - p1)
			+ 3.0D * t * t * (1.0D - p2);
	}

	private static double clamp(double value, double minimum, double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}

	private static float nightAlpha(ClientLevel level) {
		// Skyless or ceilinged dimensions return 0, so the normal pass never draws there.
		if (!level.dimensionType().hasSkyLight() || level.dimensionType().hasCeiling()) {
			return 0.0f;
		}
		long time = Math.floorMod(level.getDefaultClockTime(), 24_000L);
		// Fades in over 1800 ticks from time 12000. For example, time 12900 gives 0.5, and 13800
		// onward gives 1.
		float fadeIn = smooth((time - 12_000L) / 1800.0f);
		// Fades out over 1200 ticks from 22800. For example, 23400 gives 0.5, and the end of the
		// day gives about 0.
		float fadeOut = 1.0f - smooth((time - 22_800L) / 1200.0f);
		// Full rain and thunder together leave 1 - 0.35 - 0.25 = 0.4.
		float weather = 1.0f - level.getRainLevel(1.0f) * 0.35f - level.getThunderLevel(1.0f) * 0.25f;
		return Math.max(0.0f, Math.min(1.0f, fadeIn * fadeOut * weather));
	}

	private static float atlasConstellationAlpha(ClientLevel level, float nightAlpha) {
		if (!level.dimensionType().hasSkyLight() || level.dimensionType().hasCeiling()) {
			// In those dimensions night alpha is 0, so the overlay stays below the threshold and
			// is skipped.
			return nightAlpha;
		}
		float weather = 1.0f - level.getRainLevel(1.0f) * 0.25f - level.getThunderLevel(1.0f) * 0.20f;
		// Clear skies give 0.62. Full rain and thunder give 0.62 × 0.55 ≈ 0.34.
		float daytime = ATLAS_DAY_CONSTELLATION_ALPHA * Math.max(0.0f, Math.min(1.0f, weather));
		return Math.max(nightAlpha, daytime);
	}

	private static float smooth(float value) {
		float clamped = Math.max(0.0f, Math.min(1.0f, value));
		// Smoothstep: 0 and 1 map to themselves, 0.5 maps to 0.5, and the slope is flat at both
		// ends.
		return clamped * clamped * (3.0f - 2.0f * clamped);
	}

	private static int withAlpha(int baseColor, float alpha) {
		int color = StardustRenderColors.visibleSkyColor(baseColor);
		// Rounds and clamps to 0 to 255. For example, 0.5 becomes 128, and values above 1 become 255.
		// The alpha byte from the base colour is always replaced.
		int finalAlpha = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
		return finalAlpha << 24 | color & 0x00FFFFFF;
	}

	// Looks up Atlas' overlay state reflectively so Atlas stays optional.
	private static boolean atlasOverlayActive() {
		try {
			Method method = atlasOverlayActiveMethod();
			// A null result or any value other than Boolean.TRUE counts as inactive.
			return method != null && Boolean.TRUE.equals(method.invoke(null));
		} catch (ReflectiveOperationException | LinkageError exception) {
			// A failure during the call also drops the cached method, so later frames see the
			// failed flag and return false without trying again.
			atlasOverlayActiveMethod = null;
			atlasOverlayLookupFailed = true;
			return false;
		}
	}

	private static Method atlasOverlayActiveMethod() throws ReflectiveOperationException {
		if (atlasOverlayActiveMethod != null) {
			return atlasOverlayActiveMethod;
		}
		// After the class or method is found missing, or the lookup or call fails, later frames
		// return null without searching again.
		if (atlasOverlayLookupFailed) {
			return null;
		}

		try {
			Class<?> overlays = Class.forName(ATLAS_OVERLAY_CLASS);
			// Looks up a public no-argument method and calls it statically, with no instance.
			atlasOverlayActiveMethod = overlays.getMethod("shouldClaimCommaKey");
			return atlasOverlayActiveMethod;
		} catch (ClassNotFoundException | NoSuchMethodException exception) {
			atlasOverlayLookupFailed = true;
			return null;
		}
	}
}
