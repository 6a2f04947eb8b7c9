// Stand-in for the OPLUS physics engine's joint (a whole engine, served by no registry).
package com.oplus.physicsengine.dynamics.joints;

public abstract class Joint {
    /** Changes the velocity of the joint's bodies over one time step of h seconds. */
    public abstract void solveVelocity(float h);
}
