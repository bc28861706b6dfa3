// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
}
