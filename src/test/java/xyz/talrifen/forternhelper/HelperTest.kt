/*
 * Starts one server when the class loads and tests the plug-in only through console lines,
 * comparing what each line prints. console() points System.out at a buffer while the line runs and
 * for the given ticks, so replies that come on later ticks are caught; getitem and setblock wait
 * 20. All tests share the server's players, worlds, blocks and placeholders. The file tests write
 * into data folders that the plug-in must already have made. enableAndDisable stops the server, so
 * it is ordered last.
 */
package xyz.talrifen.forternhelper

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.concurrent.CompletableFuture
import me.clip.placeholderapi.PlaceholderAPI
import net.kyori.adventure.nbt.BinaryTagIO
import net.kyori.adventure.nbt.TagStringIO
import org.bukkit.craftbukkit.CraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import xyz.talrifen.forternhelper.async.AsyncTask
import xyz.talrifen.forternhelper.async.AsyncTask.Result.DONE
import xyz.talrifen.forternhelper.async.AsyncTask.Result.RUNNING
import xyz.talrifen.forternhelper.async.AsyncTask.Result.TIMEOUT

/** Runs the plug-in on the stand-in server, as the start command does, and types its console lines. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class HelperTest {
    companion object {
        private val server = CraftServer.start()
        /**
         * Must equal File("plugins", name) in CraftServer.enable, so plugin.yml has to name the
         * plug-in talrifen-helper.
         */
        private val dataFolder = File("plugins/talrifen-helper")

        /** Runs a console line, ticks the main thread, and returns what was printed. */
        private fun console(line: String, ticks: Int = 1): String {
            val out = ByteArrayOutputStream()
            val stdout = System.out
            System.setOut(PrintStream(out, true, Charsets.UTF_8))
            try {
                server.console(line)
                repeat(ticks) {
                    // The 50 ms pause per tick, as at 20 ticks a second, lets work on the server's
                    // thread pool finish before timers run.
                    Thread.sleep(50)
                    server.tick()
                }
            } finally {
                System.setOut(stdout)
            }
            return out.toString(Charsets.UTF_8).trim()
        }

        private fun writeNbt(file: File, snbt: String) =
            BinaryTagIO.writer().write(TagStringIO.get().asCompound(snbt), file.toPath(), BinaryTagIO.Compression.GZIP)
    }

    @Test
    fun help() {
        for (line in listOf("helper", "helper help")) {
            val help = console(line).lines()
            assertEquals(3, help.size)
            assertTrue(help[0].endsWith("talrifen-helper v1.0.0"))
        }
    }

    @Test
    fun loadLevel() {
        assertEquals("ChunkPos(1, 2) loadLevel: ENTITY_TICKING", console("helper loadlevel 1 2 world"))
        assertEquals("ChunkPos(3, -4) loadLevel: BORDER", console("helper loadlevel 3 -4 world_nether"))
        // The reply carries the [steve] prefix from CraftPlayer.sendMessage. Chunk (5, 0), at
        // distance 5, lies outside what isChunkLoaded reports unless getChunkAt loaded it.
        assertEquals("[steve] ChunkPos(5, 0) loadLevel: UNLOADED", console("as steve helper loadlevel 5 0 nowhere"))
        assertTrue(console("helper loadlevel 1").endsWith("指定正确的区块坐标"))
        assertTrue(console("helper loadlevel a b").endsWith("指定正确的区块坐标"))
        assertTrue(console("helper loadlevel 1 2 nowhere").endsWith("世界名称不正确"))
    }

    @Test
    fun tabCompletionAndWrongSubCommand() {
        // split(" ", -1) keeps the empty word after the trailing space as the last argument.
        assertEquals("loadlevel", console("tab console helper "))
        assertEquals(listOf("world_nether", "world_the_end"), console("tab console helper loadlevel 1 2 world_").lines())
        assertEquals("错误的子命令", console("helper nope"))
    }

    @Test
    fun getItem() {
        val dir = File(dataFolder, "item-nbt")
        // writeText needs item-nbt to exist already; no test creates it.
        File(dir, "sword.txt").writeText("""{id:"minecraft:diamond_sword",count:1,components:{"minecraft:damage":5}}""")
        File(dir, "bad.txt").writeText("{id:")
        writeNbt(File(dir, "apple.nbt"), """{id:"minecraft:apple",count:3}""")
        console("op alex")
        assertEquals("", console("as alex helper getitem sword", 20) + console("as alex helper getitem apple nbt", 20))
        // Id and count become type and amount, and data shows the compound without them, as
        // NBT.itemStackFromNBT strips both; the apple keeps its count of 3.
        assertEquals(
            listOf(
                """ItemStack[type=minecraft:diamond_sword, amount=1, data={components:{"minecraft:damage":5}}]""",
                "ItemStack[type=minecraft:apple, amount=3, data={}]"
            ),
            console("inventory alex").lines()
        )
        assertEquals("[alex] 文件不存在", console("as alex helper getitem nope", 20))
        assertEquals("[alex] 文件解析错误", console("as alex helper getitem bad", 20))
        // Not an operator: nothing happens.
        assertEquals("", console("as bob helper getitem sword", 20) + console("inventory bob"))
    }

    @Test
    fun setBlock() {
        val dir = File(dataFolder, "block-nbt")
        File(dir, "chest.txt").writeText("""{id:"minecraft:chest",components:{a:1,b:{c:2}}}""")
        writeNbt(File(dir, "name.nbt"), """{CustomName:"box",components:{b:{d:3}}}""")
        console("op alex")
        console("as alex helper setblock chest", 20)
        console("as alex helper setblock name nbt", 20)
        // Both files merge into the block at (0, 128, 0). Nested compounds merge, so b gets c:2
        // and d:3, and id stays because the second file has none. Compounds are compared, so key
        // order does not matter.
        assertEquals(
            TagStringIO.get().asCompound("""{id:"minecraft:chest",CustomName:"box",components:{a:1,b:{c:2,d:3}}}"""),
            TagStringIO.get().asCompound(console("block world"))
        )
    }

    @Test
    fun villagerRestocksAreReset() {
        assertEquals("villager restocks today: 0", console("interact steve 3"))
    }

    @Test
    fun placeholder() {
        // (9, 9), at distance 9, is not loaded, so it gives UNLOADED. The unknown world, the x,
        // the missing z, the missing world and the other parameter each get unknown as a reply,
        // since setPlaceholders would keep the text if the answer were null.
        assertEquals(
            "ENTITY_TICKING BORDER UNLOADED unknown unknown unknown unknown unknown",
            console(
                "papi steve %helper_loadlevel_world_1,2% %helper_loadlevel_world_nether_3,-4% " +
                    "%helper_loadlevel_world_9,9% %helper_loadlevel_nowhere_1,2% %helper_loadlevel_world_x,2% %helper_loadlevel_world_1% " +
                    "%helper_loadlevel_1,2% %helper_other%"
            )
        )
        assertEquals("ENTITY_TICKING", PlaceholderAPI.setPlaceholders(null, "%helper_loadlevel_world_1,2%"))
    }

    @Test
    fun asyncTaskRunsSyncFunWhenDoneAndTimesOutAfterItsTicks() {
        var synced = false
        // The future never completes, so with a count of 2 the task reports RUNNING twice and
        // TIMEOUT on the third tick, without running the block.
        val waiting = AsyncTask(1, "waiting", CompletableFuture(), 2) { synced = true }
        assertEquals(listOf(RUNNING, RUNNING, TIMEOUT), List(3) { waiting.tick() })
        assertEquals(false, synced)
        assertEquals(DONE, AsyncTask(2, "done", CompletableFuture.completedFuture(null), 0) { synced = true }.tick())
        assertTrue(synced)
    }

    @Test
    @Order(Int.MAX_VALUE)
    fun enableAndDisable() {
        assertTrue(File(dataFolder, "item-nbt").isDirectory && File(dataFolder, "block-nbt").isDirectory)
        console("stop")
        // After stop, helper placeholders get no answer, so setPlaceholders leaves the text as
        // typed.
        assertEquals("%helper_loadlevel_world_1,2%", console("papi steve %helper_loadlevel_world_1,2%"))
    }
}
