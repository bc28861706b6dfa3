/*
 * Implements the /helper command of a Bukkit plugin, with both execution and tab completion going
 * through one dispatcher. A flag tells each subcommand whether to act or to return suggestions.
 * The loadlevel subcommand reports a chunk's load level without loading the chunk. The getitem and
 * setblock subcommands work only for operator players: they hand asyncManager one block that reads
 * an NBT file from the plugin data folder and a second block that acts on what the first left in
 * shared local variables. The second block either gives the item or merges the tags into the block
 * at (0, 128, 0).
 */
package xyz.talrifen.forternhelper.command

import de.tr7zw.nbtapi.NBT
import de.tr7zw.nbtapi.iface.ReadWriteNBT
import java.io.File
import java.io.FileReader
import java.util.logging.Level.WARNING
import net.kyori.adventure.platform.bukkit.BukkitAudiences
import net.kyori.adventure.text.Component.text
import net.kyori.adventure.text.format.NamedTextColor.GOLD
import net.kyori.adventure.text.format.NamedTextColor.GREEN
import net.kyori.adventure.text.format.NamedTextColor.RED
import net.kyori.adventure.text.format.NamedTextColor.WHITE
import org.bukkit.Bukkit
import org.bukkit.Chunk
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin
import xyz.talrifen.forternhelper.async.AsyncManager

class HelperCommand(
    private val plugin: JavaPlugin,
    private val adventure: BukkitAudiences,
    private val asyncManager: AsyncManager
) : TabExecutor {
    /**
     * Only loadlevel is offered when completing the first argument; help, getitem and setblock
     * still dispatch but are never suggested.
     */
    private val subCommands = listOf("loadlevel")
    /**
     * Built once when the command is constructed, so the version line reflects the plugin
     * description at that moment.
     */
    private val helpMessages = listOf(
        text("talrifen-helper v" + plugin.description.version, GREEN),
        text("/helper help  ", GOLD).append(text("帮助信息", WHITE)),
        text("/helper loadlevel <chunkPosX> <chunkPosZ> [world] ", GOLD).append(text("查看区块的加载等级", WHITE)),
    )

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        // Always returns true, so Bukkit never prints the plugin.yml usage text; errors are
        // reported through handleCommand's own messages.
        handleCommand(sender, args.toList(), true)
        return true
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>
    ): List<String>? {
        // 去掉中间的空参数，保留最后一个（正在输入的）参数
        val completionArgs = args.filterIndexed { i, s ->
            s != "" || i == args.size - 1
        }
        return handleCommand(sender, completionArgs, false)
    }

    /**
     * When exe is true the caller ignores the returned list; when false the list is the completion
     * result.
     */
    private fun handleCommand(sender: CommandSender, args: List<String>, exe: Boolean): List<String>? {
        if (args.isEmpty()) {
            if (exe) {
                sendHelp(sender)
            } else {
                return subCommands
            }
            return null
        }
        return when (args[0]) {
            "loadlevel" -> onLoadLevel(sender, args, exe)
            "help" -> onHelp(sender, exe)
            // 将nbt文件中记录的物品放入玩家背包
            "getitem" -> {
                getItemFromNbt(sender, args, exe)
                return null
            }
            // 将文件中记录的nbt合并到玩家所在世界(0, 128, 0)处的方块
            "setblock" -> {
                setBlockFromNbt(sender, args, exe)
                return null
            }

            else -> {
                if (exe) {
                    adventure.sender(sender).sendMessage(text("错误的子命令"))
                    null
                } else if (args.size == 1) subCommands.filter {
                    it.startsWith(args[0])
                } else {
                    null
                }
            }
        }

    }

    /**
     * 根据nbt文件获取物品
     */
    private fun getItemFromNbt(
        sender: CommandSender,
        args: List<String>,
        exe: Boolean
    ) {
        // These guards return without any message, so tab completion, console senders,
        // non-operators and a missing file name all do nothing.
        if (!exe) return
        if (sender !is Player) return
        if (!sender.isOp) return
        if (args.size < 2) return

        val name = args[1]
        // Only a third argument of exactly "nbt" selects the binary .nbt file read by
        // NBT.readFile; anything else, or no third argument, selects the SNBT text in a .txt file.
        val isNbt = if (args.size > 2) args[2] == "nbt" else false
        val itemNbtDir = File(plugin.dataFolder, "item-nbt")
        // These locals are captured by both blocks below: the file-reading block writes them and
        // the second block reads them, so the flags start true and are only cleared on failure.
        var rootNBT: ReadWriteNBT? = null
        var fileExists = true
        var parse = true

        asyncManager.execInMainAfterAsync("read item nbt in helper command", 20, {
            if (isNbt) {
                val file = File(itemNbtDir, "$name.nbt")
                if (!file.exists()) {
                    fileExists = false
                    return@execInMainAfterAsync
                }
                try {
                    rootNBT = NBT.readFile(file)
                } catch (ex: Exception) {
                    plugin.logger.log(WARNING, "Error reading nbt", ex)
                    parse = false
                    return@execInMainAfterAsync
                }
            } else {
                val file = File(itemNbtDir, "$name.txt")
                if (!file.exists()) {
                    fileExists = false
                    return@execInMainAfterAsync
                }
                try {
                    // use closes the reader even when parseNBT throws, and any such exception is
                    // logged and turned into the parse failure message.
                    rootNBT = NBT.parseNBT(FileReader(file).use { it.readAllAsString() })
                } catch (ex: Exception) {
                    plugin.logger.log(WARNING, "Error reading nbt", ex)
                    parse = false
                    return@execInMainAfterAsync
                }
            }
        }) {
            if (!fileExists) {
                adventure.sender(sender).sendMessage(text("文件不存在"))
                return@execInMainAfterAsync
            }
            if (!parse) {
                adventure.sender(sender).sendMessage(text("文件解析错误"))
                return@execInMainAfterAsync
            }
            // The flags already rule out the failure paths, so this check only guards the nullable
            // type of the captured variable.
            if (rootNBT != null)  {
                val inventory = sender.inventory
                val itemStack = NBT.itemStackFromNBT(rootNBT)
                // Bukkit's addItem returns what did not fit; that result is ignored here, so items
                // beyond a full inventory are not given.
                inventory.addItem(itemStack)
            }

        }

    }

    private fun setBlockFromNbt(
        sender: CommandSender,
        args: List<String>,
        exe: Boolean
    ) {
        if (!exe) return
        if (sender !is Player) return
        if (!sender.isOp) return
        if (args.size < 2) return

        val name = args[1]
        val isNbt = if (args.size > 2) args[2] == "nbt" else false
        val world = sender.world
        // The block state is taken from the sender's world at fixed coordinates when the command
        // runs, before the file is read, and is the object later modified.
        val blockState = world.getBlockState(0, 128, 0)
        val blockNbtDir = File(plugin.dataFolder, "block-nbt")
        var rootNBT: ReadWriteNBT? = null
        var fileExists = true
        var parse = true

        asyncManager.execInMainAfterAsync("read block nbt in helper command", 20, {
            if (isNbt) {
                val file = File(blockNbtDir, "$name.nbt")
                if (!file.exists()) {
                    fileExists = false
                    return@execInMainAfterAsync
                }
                try {
                    rootNBT = NBT.readFile(file)
                } catch (ex: Exception) {
                    plugin.logger.log(WARNING, "Error reading nbt", ex)
                    parse = false
                    return@execInMainAfterAsync
                }
            } else {
                val file = File(blockNbtDir, "$name.txt")
                if (!file.exists()) {
                    fileExists = false
                    return@execInMainAfterAsync
                }
                try {
                    rootNBT = NBT.parseNBT(FileReader(file).use { it.readAllAsString() })
                } catch (ex: Exception) {
                    plugin.logger.log(WARNING, "Error reading nbt", ex)
                    parse = false
                    return@execInMainAfterAsync
                }
            }
        }) {
            if (!fileExists) {
                adventure.sender(sender).sendMessage(text("文件不存在"))
                return@execInMainAfterAsync
            }
            if (!parse) {
                adventure.sender(sender).sendMessage(text("文件解析错误"))
                return@execInMainAfterAsync
            }
            if (rootNBT != null)  {
                // mergeCompound adds the file's tags to the state's data, and keys present in both
                // take the file's values.
                NBT.modify(blockState) {
                    it.mergeCompound(rootNBT)
                }
            }
        }
    }

    /**
     * Help is sent when executing; null is always returned.
     */
    private fun onHelp(sender: CommandSender, exe: Boolean): List<String>? {
        if (exe) {
            sendHelp(sender)
        }
        return null
    }

    private fun onLoadLevel(sender: CommandSender, args: List<String>, exe: Boolean): List<String>? {
        if (args.size < 3) {
            if (exe) {
                adventure.sender(sender).sendMessage(text("指定正确的区块坐标", RED))
            }
            // In completion, returning null with fewer than three arguments lets Bukkit fall back
            // to its default suggestions.
            return null
        }
        if (exe) {
            var chunkPosX = 0
            var chunkPosZ = 0
            // Both coordinates are parsed in one try, so a non-integer such as "3.5" or a value
            // beyond the Int range in either one gives the same error.
            try {
                chunkPosX = args[1].toInt()
                chunkPosZ = args[2].toInt()
            } catch (e: NumberFormatException) {
                adventure.sender(sender).sendMessage(text("指定正确的区块坐标", RED))
                return null
            }
            // A world name is read only when exactly four arguments are given; an unknown name
            // falls back to the player's world, so "/helper loadlevel 3 -2 nosuch" from a player
            // silently reports on the player's own world, while the console gets an error.
            var world = if (args.size == 4 && args[3].isNotBlank()) Bukkit.getWorld(args[3]) else null
            if (world == null) {
                if (sender is Player) {
                    world = sender.world
                } else {
                    adventure.sender(sender).sendMessage(text("世界名称不正确", RED))
                    return null
                }
            }
            // An unloaded chunk is reported as such, without loading it.
            val loadLevel = if (world!!.isChunkLoaded(chunkPosX, chunkPosZ)) {
                world.getChunkAt(chunkPosX, chunkPosZ).loadLevel
            } else {
                Chunk.LoadLevel.UNLOADED
            }
            // The raw argument strings are echoed rather than the parsed numbers, so "007" prints
            // as typed even though the chunk queried is 7.
            adventure.sender(sender)
                .sendMessage(text("ChunkPos(" + args[1] + ", " + args[2] + ") loadLevel: " + loadLevel))
        } else {
            // The fourth argument (counted after inner blanks are removed) completes to loaded
            // world names sharing its prefix, e.g. "wor" can match both "world" and
            // "world_nether".
            if (args.size == 4) {
                val worldName = args[3]
                val worlds = Bukkit.getWorlds()
                return worlds.filter { it.name.startsWith(worldName) }.map { it.name }
            }
        }
        return null
    }

    /**
     * Each help line is sent as a separate message, in list order.
     */
    private fun sendHelp(sender: CommandSender) {
        helpMessages.forEach { adventure.sender(sender).sendMessage(it) }
    }
}
