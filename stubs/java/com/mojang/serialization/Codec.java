// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.mojang.serialization;

public interface Codec<A> {
}
