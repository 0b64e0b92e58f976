// Stand-in for Minecraft's ServerGamePacketListenerImpl (Minecraft is not served here): a player's
// connection on the server side; only the local player's has a client behind it.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final boolean hasClient;

    public ServerGamePacketListenerImpl(ServerPlayer player, boolean hasClient) {
        this.player = player;
        this.hasClient = hasClient;
    }
}
