// Stand-in for the server's Bukkit wrapper of a villager (the server's internals), which no registry serves here.
package org.bukkit.craftbukkit.entity;

import org.bukkit.entity.Villager;

public class CraftVillager implements Villager {
    private final net.minecraft.world.entity.npc.villager.Villager handle;

    public CraftVillager(net.minecraft.world.entity.npc.villager.Villager handle) {
        this.handle = handle;
    }

    public net.minecraft.world.entity.npc.villager.Villager getHandle() {
        return handle;
    }
}
