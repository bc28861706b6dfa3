// Stand-in for Minecraft's own villager entity (the server's internals), which no registry serves here.
package net.minecraft.world.entity.npc.villager;

public class Villager {
    public int numberOfRestocksToday;
}
