// Stand-in for the OPLUS physics engine's body (a whole engine, served by no registry): a point mass with a position,
// a velocity and linear damping; it does not rotate.
package com.oplus.physicsengine.dynamics;

import com.oplus.physicsengine.common.Vector2D;

public class Body {
    public final BodyDef bodyDef;
    public FixtureDef fixtureDef;
    public Fixture fixtureList;
    public boolean visible = true;
    public float linearDamping;
    public final Vector2D linearVelocity = new Vector2D();
    public float mass = 1.0f;
    final Vector2D position;
    boolean active = true;
    private String name;

    Body(BodyDef def) {
        this.bodyDef = def;
        this.position = def.position.copy();
    }

    public Fixture createFixture(FixtureDef def) {
        fixtureDef = def;
        fixtureList = new Fixture(def);
        return fixtureList;
    }

    public void destroyFixture(Fixture fixture) {
        if (fixtureList == fixture) {
            fixtureList = null;
        }
    }

    public float getAngle() {
        return 0.0f;
    }

    public Vector2D getPosition() {
        return position;
    }

    /** A point mass: its centre is its position. */
    public Vector2D getWorldCenter() {
        return position;
    }

    public void setTransform(Vector2D position, float angle) {
        this.position.assign(position);
    }

    public Vector2D getLinearVelocity() {
        return linearVelocity;
    }

    public void setLinearVelocity(Vector2D velocity) {
        linearVelocity.assign(velocity);
    }

    public float getLinearDamping() {
        return linearDamping;
    }

    public void setLinearDamping(float linearDamping) {
        this.linearDamping = linearDamping;
    }

    public float getMass() {
        return mass;
    }

    public void setMass(float mass) {
        this.mass = mass;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + position;
    }
}
