// Stand-in for the OPLUS physics engine's polygon shape (a whole engine, served by no registry): a box.
package com.oplus.physicsengine.collision.shapes;

public class PolygonShape extends Shape {
    public float halfWidth;
    public float halfHeight;

    public void setAsBox(float halfWidth, float halfHeight) {
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
    }
}
