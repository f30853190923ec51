// Stand-in for the Bukkit API: runs tasks on later ticks of the server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(long due, Runnable task) {}

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTask(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    /** A delay below 1 tick runs on the next tick. */
    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + Math.max(delay, 1), task));
    }

    public long currentTick() { return tick; }

    /** One tick passes: the tasks due run in the order they were scheduled. */
    public void tick() {
        tick++;
        List<Task> due = tasks.stream().filter(t -> t.due <= tick).toList();
        tasks.removeAll(due);
        due.forEach(t -> t.task.run());
    }
}
