// Stand-in for Minecraft's PermissionSet (Minecraft is not served here): what a command source may
// do, from its level (0 for a player, 4 for an operator or the console).
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
