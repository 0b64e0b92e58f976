/*
 * Immutable star record, known both by a numeric id and by a source string, carrying sky position,
 * tint, brightness, discoverer name and unlock time. The compact constructor runs on every
 * construction, so decoded, generated and copied nodes alike end up with wrapped yaw, clamped
 * altitude and brightness, and non-null stripped strings. fromAdvancement derives a star's place
 * and look from a world seed and a hash of the advancement id. CODEC serves saved data and
 * STREAM_CODEC the network, each with its own fixed field layout.
 */
package fr.zalvilio.stardust.sky;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.charset.StandardCharsets;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

public record StardustNode(
	int id,
	String source,
	float yaw,
	float altitude,
	int color,
	float brightness,
	String discoverer,
	long unlockedAt
) {
	/**
	 * Only id, source, yaw and altitude are required; older or partial data falls back to the
	 * default tint, brightness 1.0, an empty discoverer and unlock time 0.
	 */
	public static final Codec<StardustNode> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.INT.fieldOf("id").forGetter(StardustNode::id),
		Codec.STRING.fieldOf("source").forGetter(StardustNode::source),
		Codec.FLOAT.fieldOf("yaw").forGetter(StardustNode::yaw),
		Codec.FLOAT.fieldOf("altitude").forGetter(StardustNode::altitude),
		Codec.INT.optionalFieldOf("color", 0xFFEAF6FF).forGetter(StardustNode::color),
		Codec.FLOAT.optionalFieldOf("brightness", 1.0F).forGetter(StardustNode::brightness),
		Codec.STRING.optionalFieldOf("discoverer", "").forGetter(StardustNode::discoverer),
		Codec.LONG.optionalFieldOf("unlocked_at", 0L).forGetter(StardustNode::unlockedAt)
	).apply(instance, StardustNode::new));

	/**
	 * ofMember pairs write with read, so both must keep the exact same field order and encodings.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, StardustNode> STREAM_CODEC =
		StreamCodec.ofMember(StardustNode::write, StardustNode::read);

	public StardustNode {
		source = source == null ? "" : source.strip();
		yaw = StardustMath.wrapDegrees(yaw);
		altitude = StardustMath.clamp(altitude, StardustMath.MIN_SKY_ALTITUDE, StardustMath.MAX_ALTITUDE);
		// Brightness is clamped to 0.35..1.35, yaw to [0, 360) and altitude to -12..84 degrees.
		brightness = StardustMath.clamp(brightness, 0.35F, 1.35F);
		discoverer = discoverer == null ? "" : discoverer.strip();
	}

	public static StardustNode fromAdvancement(
		final AdvancementHolder advancement,
		final ServerPlayer player,
		final long seed,
		final long unlockedAt
	) {
		final String source = advancement.id().toString();
		final long sourceHash = hashString(source);
		// Mixing the seed with the source hash makes position and look differ per world, while the
		// id below depends only on the source, so one advancement keeps one id across seeds.
		final long mixed = StardustMath.mix(seed ^ sourceHash);
		// Ids fall in 1..900,000,000, never 0 or negative.
		final int id = Math.floorMod((int) StardustMath.mix(sourceHash), 900_000_000) + 1;
		// Yaw is picked in thousandths of a degree, from 0.000 to 359.999.
		final float yaw = Math.floorMod((int) mixed, 360_000) / 1000.0F;
		// Altitude ranges from 6.000 to 79.999 degrees, inside the clamp bounds.
		final float altitude = StardustMath.MIN_ALTITUDE + Math.floorMod((int) (mixed >>> 17), 74_000) / 1000.0F;
		// Tint and brightness read different bit ranges of the same mixed value; brightness lands
		// in 0.78..1.25.
		final int color = StardustMath.colorFromHash(mixed >>> 31);
		final float brightness = 0.78F + Math.floorMod((int) (mixed >>> 43), 48) / 100.0F;

		return new StardustNode(
			id,
			source,
			yaw,
			altitude,
			color,
			brightness,
			player.getName().getString(),
			unlockedAt
		);
	}

	// 64-bit FNV-1a over the UTF-8 bytes.
	private static long hashString(final String value) {
		long hash = 0xcbf29ce484222325L;

		for (final byte current : value.getBytes(StandardCharsets.UTF_8)) {
			// Masking with 0xff makes non-ASCII bytes, which are negative in Java, enter the hash
			// as 128..255 instead of sign-extended.
			hash ^= current & 0xff;
			hash *= 0x100000001b3L;
		}

		return hash;
	}

	/**
	 * Reads fields in exactly the order write emits them; id and unlock time use variable-length
	 * encoding, the rest fixed width.
	 */
	private static StardustNode read(final RegistryFriendlyByteBuf buf) {
		return new StardustNode(
			buf.readVarInt(),
			ByteBufCodecs.STRING_UTF8.decode(buf),
			buf.readFloat(),
			buf.readFloat(),
			buf.readInt(),
			buf.readFloat(),
			ByteBufCodecs.STRING_UTF8.decode(buf),
			buf.readVarLong()
		);
	}

	private void write(final RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(this.id);
		ByteBufCodecs.STRING_UTF8.encode(buf, this.source);
		buf.writeFloat(this.yaw);
		buf.writeFloat(this.altitude);
		buf.writeInt(this.color);
		buf.writeFloat(this.brightness);
		ByteBufCodecs.STRING_UTF8.encode(buf, this.discoverer);
		buf.writeVarLong(this.unlockedAt);
	}
}
