// Stand-in for Minecraft's CommandBuildContext (Minecraft is not served here): the registries that
// command arguments may look up; the stand-in has none.
package net.minecraft.commands;

public interface CommandBuildContext {
}
