// Stand-in for NBT-API, which no registry serves here; reading, parsing and writing are handed on to adventure-nbt.
package de.tr7zw.nbtapi;

import de.tr7zw.nbtapi.iface.ReadWriteNBT;
import de.tr7zw.nbtapi.iface.ReadableNBT;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.inventory.ItemStack;

public final class NBT {
    /** Reads a GZIP-compressed binary NBT file. */
    public static ReadWriteNBT readFile(File file) throws IOException {
        return new Container(BinaryTagIO.unlimitedReader().read(file.toPath(), BinaryTagIO.Compression.GZIP));
    }

    /** Parses SNBT. */
    public static ReadWriteNBT parseNBT(String nbt) throws IOException {
        return new Container(TagStringIO.get().asCompound(nbt));
    }

    /** An item of the compound's id and count (1 when absent), with the rest of the compound. */
    public static ItemStack itemStackFromNBT(ReadableNBT nbt) throws IOException {
        // The argument must be a Container made by this stub, since any other ReadableNBT fails
        // the cast with a ClassCastException, whereas NBT-API accepts its own implementations.
        CompoundBinaryTag tag = ((Container) nbt).tag;
        return new ItemStack(tag.getString("id"), tag.getInt("count", 1),
                TagStringIO.get().asString(tag.remove("id").remove("count")));
    }

    public static void modify(BlockState block, Consumer<ReadWriteNBT> consumer) {
        CraftServer.CraftBlockState state = (CraftServer.CraftBlockState) block;
        Container nbt = new Container(state.nbt);
        consumer.accept(nbt);
        state.nbt = nbt.tag;
    }

    private static final class Container implements ReadWriteNBT {
        private CompoundBinaryTag tag;

        Container(CompoundBinaryTag tag) {
            this.tag = tag;
        }

        public void mergeCompound(ReadableNBT nbt) {
            tag = merge(tag, ((Container) nbt).tag);
        }

        private static CompoundBinaryTag merge(CompoundBinaryTag into, CompoundBinaryTag from) {
            for (String key : from.keySet()) {
                BinaryTag value = from.get(key);
                into = into.put(key, value instanceof CompoundBinaryTag compound
                        && into.get(key) instanceof CompoundBinaryTag old ? merge(old, compound) : value);
            }
            return into;
        }
    }
}
