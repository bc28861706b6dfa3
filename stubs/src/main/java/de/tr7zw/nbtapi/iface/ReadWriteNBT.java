// Stand-in for NBT-API, which no registry serves here.
package de.tr7zw.nbtapi.iface;

public interface ReadWriteNBT extends ReadableNBT {
    /** Merges deeply: nested compounds merge, other keys are replaced. */
    void mergeCompound(ReadableNBT nbt);
}
