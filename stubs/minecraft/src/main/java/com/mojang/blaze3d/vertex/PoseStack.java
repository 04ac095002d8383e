// Stand-in for the game's renderer: a stack of transformation matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {

    private final Deque<Matrix4f> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.push(new Matrix4f());
    }

    public void pushPose() {
        this.poses.push(new Matrix4f(this.poses.peek()));
    }

    public void popPose() {
        if (this.poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        this.poses.pop();
    }

    public void translate(double x, double y, double z) {
        this.poses.peek().translate((float) x, (float) y, (float) z);
    }

    public void mulPose(Quaternionf rotation) {
        this.poses.peek().rotate(rotation);
    }

    public void scale(float x, float y, float z) {
        this.poses.peek().scale(x, y, z);
    }

    /**
     * Returns the bare matrix; the game's last() gives a pose holding a normal matrix as well.
     */
    public Matrix4f last() {
        return this.poses.peek();
    }
}
