/*
 * Writes a restock count straight into the server's internal villager object by reflection. The
 * companion looks up the CraftVillager class, its getHandle method and the internal restocks-today
 * field once, when this class is first initialised. setVillagerRestock then unwraps the Bukkit
 * villager through getHandle and sets that field on the result.
 */
package xyz.talrifen.forternhelper.nms.v26_R1

import java.lang.reflect.Field
import java.lang.reflect.Method
import org.bukkit.entity.Villager
import xyz.talrifen.forternhelper.reflection.NMSAdapter
import xyz.talrifen.forternhelper.reflection.NMSHandler

class NMSHandlerImpl : NMSHandler {
    override fun setVillagerRestock(villager: Villager, restockToday: Int) {
        val mcVillager = villagerGetHandleMethod.invoke(villager)
        // This is set on every call before the write; without it, setting the non-public field
        // throws IllegalAccessException.
        villagerRestockTodayField.isAccessible = true
        villagerRestockTodayField.set(mcVillager, restockToday)
    }

    companion object {
        private val craftVillagerClass: Class<*>
        private val villagerGetHandleMethod: Method
        private val mcVillagerClass: Class<*>

        private val villagerRestockTodayField: Field

        init {
            try {
                craftVillagerClass = Class.forName(NMSAdapter.PKG_NAME + ".entity.CraftVillager")
                villagerGetHandleMethod = craftVillagerClass.getMethod("getHandle")
                mcVillagerClass = Class.forName("net.minecraft.world.entity.npc.villager.Villager")
                // getDeclaredField also finds the private field; setVillagerRestock makes it accessible.
                villagerRestockTodayField = mcVillagerClass.getDeclaredField("numberOfRestocksToday")
            } catch (e: ReflectiveOperationException) {
                // A lookup failure makes this class fail to initialise, so the handler cannot be
                // created on a server whose names differ.
                throw RuntimeException(e)
            }
        }
    }
}
