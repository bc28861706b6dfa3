// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit;

public interface Chunk {
    LoadLevel getLoadLevel();

    enum LoadLevel {
        INACCESSIBLE,
        BORDER,
        TICKING,
        ENTITY_TICKING,
        UNLOADED
    }
}
