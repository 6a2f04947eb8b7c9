// Stand-in for the OPLUS physics engine's Bound (a whole engine, served by no registry): a static body that limits
// where a mover can go.
package com.oplus.physicsengine.engine;

import com.oplus.physicsengine.dynamics.Body;

public class Bound {
    private final Body body;

    public Bound(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }
}
