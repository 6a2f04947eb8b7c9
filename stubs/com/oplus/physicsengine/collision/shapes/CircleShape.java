// Stand-in for the OPLUS physics engine's circle shape (a whole engine, served by no registry).
package com.oplus.physicsengine.collision.shapes;

public class CircleShape extends Shape {
    public final float radius;

    public CircleShape(float radius) {
        this.radius = radius;
    }
}
