// Stand-in for the OPLUS physics engine's fixture (a whole engine, served by no registry): a shape attached to a body.
package com.oplus.physicsengine.dynamics;

import com.oplus.physicsengine.collision.shapes.Shape;

public class Fixture {
    public final Shape shape;

    Fixture(FixtureDef def) {
        this.shape = def.shape;
    }
}
