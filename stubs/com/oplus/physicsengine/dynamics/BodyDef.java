// Stand-in for the OPLUS physics engine's body definition (a whole engine, served by no registry).
package com.oplus.physicsengine.dynamics;

import com.oplus.physicsengine.common.Vector2D;

public class BodyDef {
    /** 0 static, 2 dynamic (moved by joints and its velocity). */
    public int type;
    public final Vector2D position = new Vector2D();

    public void setPosition(Vector2D position) {
        this.position.assign(position);
    }

    public void setType(int type) {
        this.type = type;
    }
}
