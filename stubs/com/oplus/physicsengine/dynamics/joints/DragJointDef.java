// Stand-in for the OPLUS physics engine's drag joint definition (a whole engine, served by no registry).
package com.oplus.physicsengine.dynamics.joints;

import com.oplus.physicsengine.common.Vector2D;
import com.oplus.physicsengine.dynamics.Body;

public class DragJointDef {
    public Body bodyA;
    public Body bodyB;
    public final Vector2D target = new Vector2D();
    public float frequencyHz = 5.0f;
    public float dampingRatio = 0.7f;
    public float maxForce;
}
