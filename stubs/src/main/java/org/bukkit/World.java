// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit;

import org.bukkit.block.BlockState;

public interface World {
    String getName();

    Chunk getChunkAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    BlockState getBlockState(int x, int y, int z);
}
