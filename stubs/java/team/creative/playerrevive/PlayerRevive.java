// Stand-in for PlayerRevive's mod class: declares the mod "playerrevive" to Forge; nothing else.
package team.creative.playerrevive;

import net.minecraftforge.fml.common.Mod;

@Mod("playerrevive")
public class PlayerRevive {
}
