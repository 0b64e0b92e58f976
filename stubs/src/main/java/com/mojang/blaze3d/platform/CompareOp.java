// Stand-in for Minecraft's CompareOp (Minecraft is not served here): depth test functions.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    ALWAYS_PASS,
    LESS_THAN_OR_EQUAL
}
