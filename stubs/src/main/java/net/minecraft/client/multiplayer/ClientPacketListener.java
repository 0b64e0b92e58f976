// Stand-in for Minecraft's ClientPacketListener (Minecraft is not served here): the client's
// connection, which leads to its player on the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public record ClientPacketListener(ServerPlayer serverPlayer) {
}
