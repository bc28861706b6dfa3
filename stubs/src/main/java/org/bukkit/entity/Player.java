// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity, CommandSender, OfflinePlayer {
    World getWorld();

    PlayerInventory getInventory();
}
