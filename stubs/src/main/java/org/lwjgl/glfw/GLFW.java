// Stand-in for LWJGL's GLFW bindings (no window or mouse here): answers glfwGetMouseButton from the
// stand-in mouse, whose buttons the host presses and releases.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;

    private static final int[] MOUSE_BUTTONS = new int[8];

    private GLFW() {
    }

    public static int glfwGetMouseButton(long window, int button) {
        return MOUSE_BUTTONS[button];
    }

    public static void setMouseButton(int button, int action) {
        MOUSE_BUTTONS[button] = action;
    }
}
