/*
 * Picks and creates the server-specific NMSHandler once, on the object's first access. The version
 * tag comes from the server class's package name. If that name has no "R", the tag comes from the
 * Bukkit version through a fixed table. The class nms.<tag>.NMSHandlerImpl is then loaded by name.
 */
package xyz.talrifen.forternhelper.reflection

import org.bukkit.Bukkit

object NMSAdapter {
    val NMS: NMSHandler
    var REFLECT_VERSION: String
        private set
    val PKG_NAME: String
    init {
        try {
            PKG_NAME = Bukkit.getServer().javaClass.`package`.name
            if (PKG_NAME.contains("R")) {
                //1.20.4及以前，包名以 v1_20_R3 这种格式结尾
                REFLECT_VERSION = PKG_NAME.substring(PKG_NAME.lastIndexOf('.') + 1)
            }
            else {
                //1.20.5以后，包名是 org.bukkit.craftbukkit 这种格式，那就对应处理
                val mcVersion = Bukkit.getBukkitVersion().split("-")[0]

                // Only the text before the first hyphen is matched, e.g. "1.21.4-R0.1-SNAPSHOT"
                // gives "1.21.4" and tag v1_21_R3; an unlisted version throws.
                REFLECT_VERSION = when (mcVersion) {
                    "1.20.5", "1.20.6" -> "v1_20_R4"
                    "1.21", "1.21.1" -> "v1_21_R1"
                    "1.21.2", "1.21.3" -> "v1_21_R2"
                    "1.21.4" -> "v1_21_R3"
                    "1.21.5" -> "v1_21_R4"
                    "1.21.6", "1.21.7", "1.21.8" -> "v1_21_R5"
                    "1.21.9" -> "v1_21_R6"
                    "1.21.10" -> "v1_21_R6"
                    "1.21.11" -> "v1_21_R7"
                    "26.1", "26.1.1", "26.1.2" -> "v26_R1"
                    "26.2" -> "v26_R2"
                    else -> throw Exception("Unknown NMS version")
                }
            }
            // A tag without a matching NMSHandlerImpl class fails here and is rethrown below as a
            // RuntimeException.
            val clazz = Class.forName("xyz.talrifen.forternhelper.nms.$REFLECT_VERSION.NMSHandlerImpl")
            NMS = clazz.getConstructor().newInstance() as NMSHandler
        } catch (e: Exception) {
            throw RuntimeException("init NMSAdapter fail. NMS", e)
        }
    }
}
