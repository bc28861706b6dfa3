// Stand-in for the Bukkit API, which no registry serves here. Nothing calls a constant of it.
package org.bukkit;

public enum Material {
}
