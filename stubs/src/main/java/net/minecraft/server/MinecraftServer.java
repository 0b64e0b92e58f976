// Stand-in for Minecraft's integrated server (Minecraft is not served here): the overworld with its
// seed and saved data in the world folder, the players, the advancements, the commands and a task
// queue that runs at the start of each tick.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer extends BlockableEventLoop {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldFolder, long seed) {
        this.overworld = new ServerLevel(this, seed, new DimensionDataStorage(worldFolder));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return Level.OVERWORLD.equals(key) ? overworld : null;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Commands getCommands() {
        return commands;
    }

    /**
     * Queued tasks run first, then the game time moves on; the host fires the tick event after.
     */
    public void tickServer() {
        runAllTasks();
        overworld.tick();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    public void saveAll() {
        overworld.getDataStorage().saveAll();
    }
}
