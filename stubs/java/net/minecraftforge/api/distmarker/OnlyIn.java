// Stand-in for Forge's @OnlyIn: a side marker, nothing strips classes here.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
