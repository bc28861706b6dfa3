/*
 * Bukkit plugin entry point that wires up the plugin's parts when the server enables it and shuts
 * them down when it disables it. On enable it creates the Adventure audience wrapper, makes sure
 * two data subfolders exist, starts the async manager, registers the listener and the "helper"
 * command, and hooks in placeholders only if PlaceholderAPI is enabled. The order matters because
 * HelperCommand receives both adventure and asyncManager, so they must be built first.
 */
package xyz.talrifen.forternhelper

import java.io.File

import me.clip.placeholderapi.expansion.PlaceholderExpansion

import net.kyori.adventure.platform.bukkit.BukkitAudiences

import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

import xyz.talrifen.forternhelper.async.AsyncManager
import xyz.talrifen.forternhelper.command.HelperCommand
import xyz.talrifen.forternhelper.listener.TalrifenListener
import xyz.talrifen.forternhelper.placeholder.TalrifenExpansion

class Helper : JavaPlugin() {

    private lateinit var adventure: BukkitAudiences
    private lateinit var expansion: PlaceholderExpansion
    private lateinit var asyncManager: AsyncManager

    override fun onEnable() {
        // Initialize adventure
        adventure = BukkitAudiences.create(this)

        logger.info("Initializing data-folders...")
        // mkdirs also creates the plugin's data folder if it is missing, and simply returns false
        // when the folder already exists.
        File(dataFolder, "block-nbt").mkdirs()
        File(dataFolder, "item-nbt").mkdirs()

        logger.info("Registering asyncManager...")
        asyncManager = AsyncManager(this)

        logger.info("Registering listeners...")
        Bukkit.getPluginManager().registerEvents(TalrifenListener(this), this)

        logger.info("Registering commands...")
        // The !! throws if no "helper" command is known to this plugin, which aborts enabling
        // after the listener is already registered.
        Bukkit.getPluginCommand("helper")!!.setExecutor(
                HelperCommand(this, adventure, asyncManager)
        )

        // Placeholders
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            // Without PlaceholderAPI, expansion stays uninitialized, which is why onDisable checks
            // isInitialized before touching it.
            expansion = TalrifenExpansion(this)
            logger.info("Registering placeholders...")
            expansion.register()
        }
    }

    override fun onDisable() {
        // Reading an uninitialized lateinit would throw, and unregistering is only attempted while
        // PlaceholderAPI is still enabled.
        if (::expansion.isInitialized && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            expansion.unregister()
        }
        // This guard covers the case where onEnable failed before adventure was assigned.
        if (::adventure.isInitialized) {
            adventure.close()
        }
    }

}
