// Stand-in for Minecraft's CommandSourceStack (Minecraft is not served here): who runs a command (a
// player or the console), its permissions and where its answers go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;

/**
 * Holds the server, an optional player, a display name and a permission set built from the given
 * level. Messages go to the player, or with no player they are printed to standard output, unlike
 * the game, which logs console messages.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final String textName;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, String textName, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.textName = textName;
        this.permissions = new PermissionSet(permissionLevel);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * With broadcastToOps, the other operators online also read it, as "[name: text]".
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        sendSystemMessage(text);
        if (broadcastToOps) {
            Component broadcast = Component.literal("[" + textName + ": " + text.getString() + "]");
            server.getPlayerList().getPlayers().stream()
                .filter(other -> other != player && new PermissionSet(other.permissionLevel).hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .forEach(other -> other.sendSystemMessage(broadcast));
        }
    }

    public void sendFailure(Component message) {
        sendSystemMessage(message);
    }

    private void sendSystemMessage(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("[" + textName + "] " + message.getString());
        }
    }
}
