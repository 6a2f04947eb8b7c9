// Stand-in for the OPLUS physics engine's fixture definition (a whole engine, served by no registry).
package com.oplus.physicsengine.dynamics;

import com.oplus.physicsengine.collision.shapes.Shape;

public class FixtureDef {
    public Shape shape;
    public float density;
    public float friction;
    public float restitution;
}
