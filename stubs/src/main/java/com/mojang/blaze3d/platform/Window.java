// Stand-in for Minecraft's Window (Minecraft is not served here): the GLFW window handle.
package com.mojang.blaze3d.platform;

public record Window(long handle, int guiScaledWidth) {
}
