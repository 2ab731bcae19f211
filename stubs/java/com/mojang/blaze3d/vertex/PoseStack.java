// Stand-in for Minecraft's PoseStack: a stack of translate/scale poses, nothing is drawn (not the real class).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    // each pose: translate x, y, z then scale x, y, z
    private final Deque<double[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new double[]{0, 0, 0, 1, 1, 1});
    }

    public void m_85836_() { poses.push(poses.peek().clone()); } // pushPose

    public void m_85849_() { if (poses.size() > 1) poses.pop(); } // popPose

    public void m_85837_(double x, double y, double z) { // translate
        double[] p = poses.peek();
        p[0] += x * p[3];
        p[1] += y * p[4];
        p[2] += z * p[5];
    }

    public void m_252880_(float x, float y, float z) { m_85837_(x, y, z); } // translate

    public void m_85841_(float x, float y, float z) { // scale
        double[] p = poses.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }
}
