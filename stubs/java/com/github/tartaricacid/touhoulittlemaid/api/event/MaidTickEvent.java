// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.github.tartaricacid.touhoulittlemaid.api.event;

public class MaidTickEvent extends net.minecraftforge.eventbus.api.Event {
}
