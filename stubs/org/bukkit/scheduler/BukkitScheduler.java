// Stand-in for Bukkit's scheduler: runs tasks a number of ticks later.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
	void runTaskLater(JavaPlugin plugin, Runnable task, long delay);
}
