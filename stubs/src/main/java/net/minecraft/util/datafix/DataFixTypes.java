// Stand-in for Minecraft's DataFixTypes (Minecraft is not served here): the stand-in host runs no
// data fixers, so no type is listed.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
