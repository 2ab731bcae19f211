// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.nbt;

public abstract class ListTag extends java.util.AbstractList<net.minecraft.nbt.Tag> implements net.minecraft.nbt.Tag {
}
