// Stand-in for Minecraft's Permission (Minecraft is not served here): a command permission level.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
