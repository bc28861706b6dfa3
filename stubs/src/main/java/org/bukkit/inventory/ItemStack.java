// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit.inventory;

/** An item's id, its count and the rest of its NBT compound in SNBT. */
public record ItemStack(String type, int amount, String data) {
}
