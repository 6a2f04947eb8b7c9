// Stand-in for the OPLUS physics engine's Mover (a whole engine, served by no registry): the view frame that a
// PhysicsWorld drags and settles, with the rect it may move in, its mode and the sides it may rest on.
package com.oplus.physicsengine.engine;

import android.graphics.Rect;
import android.graphics.RectF;

import com.oplus.physicsengine.common.Vector2D;
import com.oplus.physicsengine.dynamics.Body;

public class Mover {
    public enum BaseShape { CIRCLE, RECT }

    private final RectF activeRect = new RectF();
    private final Rect frame = new Rect();
    private final Vector2D touchOffset = new Vector2D();
    private final Vector2D anchorPoint = new Vector2D();
    private final int mode;
    private final int sideMask;
    private final BaseShape shape;
    private final boolean inertiaEnabled = true;
    private float linearDamping = -1.0f;
    private Body body;
    private boolean bodyCreated;
    private PhysicsWorld world;

    /**
     * @param mode 1 rests where released, 2 on the nearest allowed side, 3 on a side or corner, 4 at the anchor point
     * @param sideMask the sides it may rest on: 1 left, 2 right, 4 top, 8 bottom
     */
    public Mover(int mode, int sideMask, BaseShape shape) {
        this.mode = mode;
        this.sideMask = sideMask;
        this.shape = shape;
    }

    public int getMode() {
        return mode;
    }

    public int getSideMask() {
        return sideMask;
    }

    public BaseShape getShape() {
        return shape;
    }

    public RectF getActiveRect() {
        return activeRect;
    }

    public Rect getFrame() {
        return frame;
    }

    public void setFrame(Rect rect) {
        frame.set(rect);
    }

    public Vector2D getTouchOffset() {
        return touchOffset;
    }

    public void setTouchOffset(float x, float y) {
        touchOffset.set(x, y);
    }

    public Vector2D getAnchorPoint() {
        return anchorPoint;
    }

    public boolean isInertiaEnabled() {
        return inertiaEnabled;
    }

    /** -1 lets the world derive it from the body's mass. */
    public float getLinearDamping() {
        return linearDamping;
    }

    public void setLinearDamping(float linearDamping) {
        this.linearDamping = linearDamping;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public boolean isBodyCreated() {
        return bodyCreated;
    }

    public void setBodyCreated(boolean bodyCreated) {
        this.bodyCreated = bodyCreated;
    }

    public PhysicsWorld getWorld() {
        return world;
    }

    public void setWorld(PhysicsWorld world) {
        this.world = world;
    }
}
