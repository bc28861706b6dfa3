// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);

    BukkitScheduler getScheduler();

    World getWorld(String name);

    List<World> getWorlds();

    String getBukkitVersion();

    Logger getLogger();

    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();
}
