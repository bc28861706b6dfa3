/*
 * Declares the per-server-version operation that sets a villager's restocks-today count.
 */
package xyz.talrifen.forternhelper.reflection

import org.bukkit.entity.Villager

interface NMSHandler {
    fun setVillagerRestock(villager: Villager, restockToday: Int)
}
