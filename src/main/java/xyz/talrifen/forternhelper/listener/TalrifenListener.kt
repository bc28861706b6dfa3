/*
 * Resets every right-clicked villager's restock counter to zero through the handler chosen by
 * NMSAdapter.
 */
package xyz.talrifen.forternhelper.listener

import org.bukkit.entity.Villager
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.plugin.java.JavaPlugin
import xyz.talrifen.forternhelper.reflection.NMSAdapter

class TalrifenListener(val plugin: JavaPlugin) : Listener {
    @EventHandler
    fun onTrade(event: PlayerInteractEntityEvent) {
        val entity = event.rightClicked
        // Other right-clicked entities are ignored.
        if (entity !is Villager) {
            return
        }
        // NMSAdapter initialises on its first access, which can be this call.
        NMSAdapter.NMS.setVillagerRestock(entity, 0)
    }
}
