// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.core;

public abstract class NonNullList<E> extends java.util.AbstractList<E> {
}
