/*
 * Registers a PlaceholderAPI expansion under the identifier "helper" that reports chunk load
 * levels. onRequest parses params of the form loadlevel_<world>_<x>,<z> and finds the world by
 * name. It returns the chunk's LoadLevel name, or UNLOADED without loading the chunk. Any other
 * prefix, malformed text or unknown world yields "unknown".
 */
package xyz.talrifen.forternhelper.placeholder

import me.clip.placeholderapi.expansion.PlaceholderExpansion
import org.bukkit.Bukkit
import org.bukkit.Chunk
import org.bukkit.OfflinePlayer
import org.bukkit.plugin.java.JavaPlugin

class TalrifenExpansion(val plugin: JavaPlugin) : PlaceholderExpansion() {
    override fun getIdentifier(): String {
        return "helper"
    }
    override fun getAuthor(): String {
        // The authors list is rendered with its toString, so it has brackets and comma separators.
        return plugin.description.authors.toString()
    }
    override fun getVersion(): String {
        return plugin.description.version
    }
    override fun persist(): Boolean {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true
    }
    override fun onRequest(player: OfflinePlayer?, params: String): String {
        if (params.startsWith("loadlevel_")) {
            val first = params.indexOf('_')
            if (first < 0) {
                return "unknown"
            }
            // The world name runs from the first to the last underscore, so it may hold
            // underscores; e.g. loadlevel_my_world_3,-5 gives world "my_world", x "3", z "-5".
            val last = params.lastIndexOf('_')
            // With only the prefix underscore, last equals first and the request is rejected.
            if (last <= first) {
                return "unknown"
            }
            val chunkPos = params.substring(last + 1)
            val chunkPosSplit = chunkPos.split(',')
            // Parts after the second comma are ignored.
            if (chunkPosSplit.size < 2) {
                return "unknown"
            }
            val x = chunkPosSplit[0]
            val z = chunkPosSplit[1]
            val worldName = params.substring(first + 1, last)
            val world = Bukkit.getWorld(worldName) ?: return "unknown"
            return try {
                // Non-integer x or z lands in the catch below and yields "unknown". An unloaded chunk
                // is reported as such, without loading it.
                if (!world.isChunkLoaded(x.toInt(), z.toInt())) {
                    return Chunk.LoadLevel.UNLOADED.toString()
                }
                val chunk = world.getChunkAt(x.toInt(), z.toInt())
                chunk.loadLevel.toString()
            } catch (e: NumberFormatException) {
                "unknown"
            }
        }
        return "unknown"
    }
}
