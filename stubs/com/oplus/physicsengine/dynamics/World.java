// Stand-in for the OPLUS physics engine's world (a whole engine, served by no registry): a plain point-mass world.
// Each step the joints change the velocities of the dynamic bodies, linear damping slows them and they move; there
// are no collisions or rotations.
package com.oplus.physicsengine.dynamics;

import android.util.Log;

import com.oplus.physicsengine.common.Vector2D;
import com.oplus.physicsengine.dynamics.joints.DragJoint;
import com.oplus.physicsengine.dynamics.joints.DragJointDef;
import com.oplus.physicsengine.dynamics.joints.Joint;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final Vector2D gravity;
    private final List<Body> bodies = new ArrayList<>();
    private final List<Joint> joints = new ArrayList<>();

    public World(Vector2D gravity) {
        this.gravity = gravity.copy();
    }

    /** Bodies never sleep in this world. */
    public void setAllowSleep(boolean allowSleep) {
    }

    public Body createBody(BodyDef def) {
        Body body = new Body(def);
        bodies.add(body);
        return body;
    }

    public void destroyBody(Body body) {
        bodies.remove(body);
    }

    public Joint createJoint(DragJointDef def) {
        if (def.bodyB == null) {
            return null;
        }
        DragJoint joint = new DragJoint(def);
        joints.add(joint);
        return joint;
    }

    public void destroyJoint(Joint joint) {
        joints.remove(joint);
    }

    public void step(float timeStep, int velocityIterations, int positionIterations) {
        for (Body body : bodies) {
            if (body.active && body.bodyDef.type != 0) {
                body.linearVelocity.set(body.linearVelocity.x + gravity.x * timeStep,
                        body.linearVelocity.y + gravity.y * timeStep);
            }
        }
        for (Joint joint : joints) {
            joint.solveVelocity(timeStep);
        }
        for (Body body : bodies) {
            if (!body.active || body.bodyDef.type == 0) {
                continue;
            }
            float damping = 1.0f / (1.0f + timeStep * body.linearDamping);
            body.linearVelocity.set(body.linearVelocity.x * damping, body.linearVelocity.y * damping);
            body.position.set(body.position.x + body.linearVelocity.x * timeStep,
                    body.position.y + body.linearVelocity.y * timeStep);
        }
    }

    public void printDebugInfo() {
        Log.d("World", "bodies =: " + bodies + ", joints =: " + joints.size());
    }
}
