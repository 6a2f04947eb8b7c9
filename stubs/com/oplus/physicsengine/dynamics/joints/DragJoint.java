// Stand-in for the OPLUS physics engine's drag joint (a whole engine, served by no registry): a damped spring that
// pulls body B towards a target point, solved implicitly so that stiff springs stay stable.
package com.oplus.physicsengine.dynamics.joints;

import com.oplus.physicsengine.common.Vector2D;
import com.oplus.physicsengine.dynamics.Body;

public class DragJoint extends Joint {
    private final Body body;
    private final Vector2D target;
    private final float frequencyHz;
    private final float dampingRatio;
    private final float maxForce;

    public DragJoint(DragJointDef def) {
        this.body = def.bodyB;
        this.target = def.target.copy();
        this.frequencyHz = def.frequencyHz;
        this.dampingRatio = def.dampingRatio;
        this.maxForce = def.maxForce;
    }

    public Vector2D getTarget() {
        return target;
    }

    public void setTarget(Vector2D target) {
        this.target.assign(target);
    }

    public void setTargetPosition(float x, float y) {
        target.set(x, y);
    }

    @Override
    public void solveVelocity(float h) {
        float mass = body.getMass() > 0.0f ? body.getMass() : 1.0f;
        float omega = (float) (2.0 * Math.PI * frequencyHz);
        float stiffness = mass * omega * omega;
        float damping = 2.0f * mass * dampingRatio * omega;
        float gamma = h * (damping + h * stiffness);
        gamma = gamma != 0.0f ? 1.0f / gamma : 0.0f;
        float beta = h * stiffness * gamma;
        Vector2D velocity = body.getLinearVelocity();
        Vector2D position = body.getPosition();
        float impulseX = -(velocity.x + beta * (position.x - target.x)) / (1.0f / mass + gamma);
        float impulseY = -(velocity.y + beta * (position.y - target.y)) / (1.0f / mass + gamma);
        float length = (float) Math.sqrt(impulseX * impulseX + impulseY * impulseY);
        float maxImpulse = maxForce * h;
        if (length > maxImpulse && length > 0.0f) {
            impulseX *= maxImpulse / length;
            impulseY *= maxImpulse / length;
        }
        velocity.set(velocity.x + impulseX / mass, velocity.y + impulseY / mass);
    }
}
