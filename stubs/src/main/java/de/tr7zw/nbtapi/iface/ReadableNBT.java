// Stand-in for NBT-API, which no registry serves here.
package de.tr7zw.nbtapi.iface;

public interface ReadableNBT {
}
