/*
 * Converts between yaw/altitude angles in degrees and unit direction vectors, and derives from
 * those vectors the angle between two stars and a step cost between them. It also holds the
 * hashing, palette and angle-normalising helpers that StardustNode uses to place, tint and clamp
 * stars. MIN_SKY_ALTITUDE and MAX_ALTITUDE are the clamp bounds for every node, while MIN_ALTITUDE
 * is the lowest altitude a generated star can get.
 */
package fr.zalvilio.stardust.sky;

import net.minecraft.world.phys.Vec3;

public final class StardustMath {
	public static final float MIN_SKY_ALTITUDE = -12.0F;
	public static final float MIN_ALTITUDE = 6.0F;
	public static final float MAX_ALTITUDE = 84.0F;

	private StardustMath() {
	}

	/**
	 * Yaw 0 points along +z and yaw 90 along -x; altitude 90 points straight up, so the horizontal
	 * part shrinks by the cosine of the altitude.
	 */
	public static Vec3 direction(final float yaw, final float altitude) {
		final double yawRadians = Math.toRadians(wrapDegrees(yaw));
		final double altitudeRadians = Math.toRadians(clamp(altitude, -90.0F, 90.0F));
		final double horizontal = Math.cos(altitudeRadians);

		return new Vec3(
			-Math.sin(yawRadians) * horizontal,
			Math.sin(altitudeRadians),
			Math.cos(yawRadians) * horizontal
		).normalize();
	}

	/**
	 * Inverse of direction for yaw: atan2(-x, z) maps (-1, 0, 0) back to 90, then wraps into [0,
	 * 360).
	 */
	public static float yawFromDirection(final Vec3 direction) {
		final Vec3 normalized = direction.normalize();

		return wrapDegrees((float) Math.toDegrees(Math.atan2(-normalized.x, normalized.z)));
	}

	public static float altitudeFromDirection(final Vec3 direction) {
		final Vec3 normalized = direction.normalize();

		return clamp((float) Math.toDegrees(Math.asin(normalized.y)), -90.0F, 90.0F);
	}

	/**
	 * A null next star costs 0 and a first star costs 5; otherwise the cost is 3 plus the angle
	 * divided by 8, rounded, clamped to 2..24. For example 40 degrees gives 3 + 5 = 8, and 180
	 * degrees gives 26, capped at 24.
	 */
	public static int costBetween(final StardustNode previous, final StardustNode next) {
		if (next == null) {
			return 0;
		}

		if (previous == null) {
			return 5;
		}

		final Vec3 previousDirection = direction(previous.yaw(), previous.altitude());
		final Vec3 nextDirection = direction(next.yaw(), next.altitude());
		// The dot product is clamped to [-1, 1] because rounding can push it just outside, where
		// acos returns NaN.
		final double degrees = Math.toDegrees(Math.acos(clamp((float) previousDirection.dot(nextDirection), -1.0F, 1.0F)));

		return Math.max(2, Math.min(24, 3 + Math.round((float) degrees / 8.0F)));
	}

	public static double angularDistanceDegrees(final StardustNode first, final StardustNode second) {
		final Vec3 firstDirection = direction(first.yaw(), first.altitude());
		final Vec3 secondDirection = direction(second.yaw(), second.altitude());

		// Result lies between 0 and 180 degrees, the great-circle angle between the two
		// directions.
		return Math.toDegrees(Math.acos(clamp((float) firstDirection.dot(secondDirection), -1.0F, 1.0F)));
	}

	public static int colorFromHash(final long hash) {
		final int[] palette = {
			0xFFEAF6FF,
			0xFFFFF0B6,
			0xFFFFD7F0,
			0xFFBCEBFF,
			0xFFC8FFE0,
			0xFFFFD1B0
		};

		// floorMod keeps the index non-negative when the truncated hash is negative.
		return palette[Math.floorMod((int) hash, palette.length)];
	}

	// 64-bit avalanche finalizer.
	public static long mix(long value) {
		value ^= value >>> 33;
		value *= 0xff51afd7ed558ccdL;
		value ^= value >>> 33;
		value *= 0xc4ceb9fe1a85ec53L;
		value ^= value >>> 33;

		return value;
	}

	public static float wrapDegrees(final float value) {
		// Java's % keeps the sign of the dividend, so -30 gives -30 and is shifted to 330; results
		// lie in [0, 360).
		final float wrapped = value % 360.0F;

		return wrapped < 0.0F ? wrapped + 360.0F : wrapped;
	}

	public static float clamp(final float value, final float min, final float max) {
		return Math.max(min, Math.min(max, value));
	}
}
