// Stand-in for Minecraft's ServerPlayer (Minecraft is not served here): a player on the server, with
// operator level, game mode, experience, advancements and the messages it receives (printed with
// its name as they arrive).
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    public ServerGamePacketListenerImpl connection;
    public int totalExperience;
    public int permissionLevel;
    public boolean creative;

    public ServerPlayer(MinecraftServer server, String name) {
        super(name, new Body());
        this.server = server;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[" + name + "] " + message.getString());
    }

    public boolean isCreative() {
        return creative;
    }

    public void giveExperiencePoints(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, name, permissionLevel);
    }
}
