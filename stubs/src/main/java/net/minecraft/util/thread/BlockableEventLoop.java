// Stand-in for Minecraft's BlockableEventLoop (Minecraft is not served here): the task queue that
// the client and the integrated server share; queued tasks run when the owner drains them.
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class BlockableEventLoop {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public void execute(Runnable task) {
        tasks.add(task);
    }

    protected void runAllTasks() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
    }
}
