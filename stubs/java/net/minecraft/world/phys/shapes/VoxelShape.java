// Stand-in for Minecraft's VoxelShape: a block's shape as a list of boxes in block-local coordinates (not the real class).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean m_83281_() { // isEmpty
        return boxes.isEmpty();
    }

    public List<AABB> m_83299_() { // toAabbs
        return boxes;
    }
}
