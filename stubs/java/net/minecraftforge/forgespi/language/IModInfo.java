// Stand-in for Forge's IModInfo: the description of one loaded mod (only its id here).
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
}
