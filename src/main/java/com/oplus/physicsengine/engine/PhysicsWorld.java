/*
 * Moves a draggable on-screen element (the Mover) with a 2D physics simulation. Pixel values are
 * divided by pixelRatio to get physics units. Three bodies share the mover's shape: the mover
 * body, an invisible assist body and an invisible touch body. Drag joints tie each of them to a
 * static ground body. The public drag, mover and property calls post runnables to the supplied
 * Handler, so most world changes happen on that handler's thread, in posting order. During a drag,
 * an endless ValueAnimator steps the world every frame. On release, a target inside the active
 * rectangle is chosen by mover mode, and a position joint pulls toward it until the observer gets
 * onSteady and the world pauses.
 */
package com.oplus.physicsengine.engine;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.oplus.physicsengine.collision.shapes.CircleShape;
import com.oplus.physicsengine.collision.shapes.PolygonShape;
import com.oplus.physicsengine.collision.shapes.Shape;
import com.oplus.physicsengine.common.MathUtils;
import com.oplus.physicsengine.common.Vector2D;
import com.oplus.physicsengine.dynamics.Body;
import com.oplus.physicsengine.dynamics.BodyDef;
import com.oplus.physicsengine.dynamics.FixtureDef;
import com.oplus.physicsengine.dynamics.World;
import com.oplus.physicsengine.dynamics.joints.DragJoint;
import com.oplus.physicsengine.dynamics.joints.DragJointDef;

import java.util.ArrayList;

public class PhysicsWorld {
    /**
     * Scales how far the mover has overshot an edge, as a fraction of its size, into extra linear
     * damping in updateLinearDamping.
     */
    private static final float COEFFICIENT = 100.0f;
    private static final boolean CONFIG_SHOW_DEBUG_DRAW = false;
    /**
     * Multiplier applied to sqrt(mass) when the mover supplies no damping of its own.
     */
    private static final float LINEAR_DAMPING_PERCENT = 4.0f;
    /**
     * The single message what-code used by postMessage; destroyWorldInternal removes pending
     * messages by this code plus the mover token.
     */
    private static final int MSG_MOVER = 1048593;
    private static final String TAG = "PhysicsWorld";
    /**
     * Rest target in physics units for mode 4, created lazily by updateAnchorPoint and read by
     * applyMoverMode.
     */
    private Vector2D anchorPoint;

    private MoverStateObserver stateObserver;
    /**
     * Very stiff joint that keeps the touch body on the raw finger point; releaseDrag reads that
     * body's velocity signs.
     */
    private DragJoint touchDragJoint;
    private ContentResolver contentResolver;
    private World world;
    private Body groundBody;
    /**
     * Joint from the ground body to the assist body that pulls it to (constraintX, constraintY)
     * after a release.
     */
    private DragJoint positionJoint;
    /**
     * Invisible copy of the mover body; after release it carries the fling velocity and the
     * position joint.
     */
    private Body assistBody;
    private Body touchBody;
    private Mover mover;
    private SettingsObserver settingsObserver;
    /**
     * Softer joint that pulls the visible mover body toward the finger, rubber-banded past the
     * edges.
     */
    private DragJoint moverDragJoint;
    /**
     * Frame size in pixels; the *Physics pair holds the same values divided by pixelRatio, used to
     * scale overshoot damping.
     */
    private float moverWidth;
    private float moverHeight;
    private float moverWidthPhysics;
    private float moverHeightPhysics;
    /**
     * Rest target of the touch point in physics units. All mode logic writes it, and the position
     * joint reads it.
     */
    private float constraintX;
    private float constraintY;
    /**
     * Pixels per physics unit; toPhysicalSize divides by it and toPixelSize multiplies.
     */
    private float pixelRatio;
    private float timeStep;
    /**
     * Per-axis tolerance in physics units, used both for near-zero velocity and for closeness to
     * the joint target.
     */
    private float steadyThreshold;
    private float animatorDurationScale;
    /**
     * Distance caps used by constrainToNearestSide. While they stay at Float.MAX_VALUE, no side
     * can be dropped for being too far.
     */
    private float leftLimit;
    private float rightLimit;
    private float topLimit;
    private float bottomLimit;
    /**
     * Damping restored whenever the position joint goes away. Starts as -1 until buildMoverBody
     * fills it in.
     */
    private float baseLinearDamping;
    /**
     * Release-speed caps per axis. In mode 3, a fling faster than these sends the mover to the
     * opposite side.
     */
    private float maxSpeedX;
    private float maxSpeedY;
    // Side bits: 1 left, 2 right, 4 top, 8 bottom.
    private int currentBodySide;
    // Over-bounds bits: 1 left, 2 top, 4 right, 8 bottom.
    private int overBoundsState;

    /**
     * False when the system animator duration scale is 0. Drags then move the body directly
     * instead of stepping the world.
     */
    private boolean animatorEnabled;
    private boolean debug;
    /**
     * Guard flags so each joint pair is created at most once and destroyed only when it exists.
     */
    private boolean positionConstraintActive;
    private boolean dragConstraintActive;
    private DragJointDef positionJointDef;
    private DragJointDef moverJointDef;
    private DragJointDef touchJointDef;
    /**
     * moving mirrors the last moveMoverToBody result. dragging is set on the caller's thread in
     * beginDrag and cleared in releaseDrag.
     */
    private boolean moving;
    private boolean dragging;
    /**
     * Set after the settling body overshoots an edge; it stops updateMoverTarget from following
     * the body further.
     */
    private boolean constraintLocked;
    private final Context context;
    private final Handler handler;
    /**
     * Area the touch point may rest in, in physics units, derived from the mover's active rect and
     * touch offset.
     */
    private final RectF activeRectPhysics;
    private final RectF moverActiveRect;
    private final ArrayList<Bound> bounds;
    private final ValueAnimator animator;
    /**
     * Scratch vectors reused each frame. interpolateDragPosition changes dragPosition in place and
     * returns it.
     */
    private final Vector2D tempPosition;
    private final Vector2D dragPosition;
    /**
     * Check posted 10 s after endDrag that force-stops the engine when velocity, position and
     * animator disagree.
     */
    private final Runnable steadyChecker;

    /**
     * Mover velocity taken at release and handed to the assist body so it continues the fling.
     */
    private Vector2D moverVelocity;

    public PhysicsWorld(Context context, Handler handler) {
        this.debug = CONFIG_SHOW_DEBUG_DRAW;
        this.baseLinearDamping = -1.0f;
        this.moverWidth = 0.0f;
        this.moverHeight = 0.0f;
        this.moverWidthPhysics = 0.0f;
        this.moverHeightPhysics = 0.0f;
        this.constraintX = 0.0f;
        this.constraintY = 0.0f;
        this.maxSpeedX = 2500.0f;
        this.maxSpeedY = 5000.0f;
        this.pixelRatio = 160.0f;
        // Default step of 1/120 s, replaced in initConfig by the display's refresh period.
        this.timeStep = 0.008333334f;
        this.steadyThreshold = 0.1f;
        this.animatorDurationScale = 1.0f;
        this.leftLimit = Float.MAX_VALUE;
        this.rightLimit = Float.MAX_VALUE;
        this.topLimit = Float.MAX_VALUE;
        this.bottomLimit = Float.MAX_VALUE;
        this.animatorEnabled = true;
        this.positionConstraintActive = false;
        this.dragConstraintActive = false;
        // Starts as left|top (1|4), so beginDrag in modes 2 and 3 snaps the first target to the
        // left and top edges.
        this.currentBodySide = 5;
        this.overBoundsState = 0;
        this.bounds = new ArrayList<>(4);
        // A constant 1-to-1 animator used only as a per-frame tick: its update listener calls
        // stepWorld.
        this.animator = ValueAnimator.ofFloat(1.0f, 1.0f);
        this.moverDragJoint = null;
        this.touchDragJoint = null;
        this.positionJoint = null;
        this.groundBody = null;
        this.activeRectPhysics = new RectF();
        this.moverActiveRect = new RectF();
        this.tempPosition = new Vector2D(0.0f, 0.0f);
        this.dragPosition = new Vector2D(0.0f, 0.0f);
        this.moverVelocity = new Vector2D(0.0f, 0.0f);
        this.moving = false;
        this.dragging = false;
        this.constraintLocked = false;
        // Four outcomes: steady velocity but wrong position reports the constraint as steady and
        // then stops; both wrong stops; both right with the animator still running stops. Moving
        // but at the target does nothing.
        this.steadyChecker = new Runnable() {
            @Override
            public void run() {
                if (PhysicsWorld.this.mover != null) {
                    Body body = PhysicsWorld.this.mover.getBody();
                    boolean velocitySteady = PhysicsWorld.this.isVelocitySteady(body.getLinearVelocity());
                    boolean positionSteady = PhysicsWorld.this.isAtConstraintPosition(body.getWorldCenter());
                    if (velocitySteady && !positionSteady) {
                        Log.e(PhysicsWorld.TAG, "state error ==> velocity is zero, but position is wrong");
                        if (PhysicsWorld.this.stateObserver != null) {
                            PhysicsWorld.this.stateObserver.onSteady(PhysicsWorld.this.toPixelSize(PhysicsWorld.this.constraintX), PhysicsWorld.this.toPixelSize(PhysicsWorld.this.constraintY));
                        }
                        PhysicsWorld.this.forceStopEngine("wrong constraint position");
                    }
                    if (!velocitySteady && !positionSteady) {
                        Log.e(PhysicsWorld.TAG, "state error ==> both velocity and constraint position are wrong");
                        PhysicsWorld.this.forceStopEngine("terrible state");
                    }
                    if (velocitySteady && positionSteady) {
                        if (PhysicsWorld.this.animator.isRunning()) {
                            Log.e(PhysicsWorld.TAG, "state error ==> world driver not shutdown");
                            PhysicsWorld.this.forceStopEngine("shutdown world driver");
                        } else if (PhysicsWorld.this.debug) {
                            Log.d(PhysicsWorld.TAG, "all state is right ==> mMover =:" + PhysicsWorld.this.mover);
                        }
                    }
                }
            }
        };
        this.context = context;
        this.handler = handler;
        // Must follow the context and handler assignments, since SettingsObserver and initConfig
        // read them.
        init();
    }

    private void calculateActiveRect() {
        // Shrinks the mover's active rect so it bounds the touch point rather than the frame.
        // Example: active left 0 and right 1000, frame width 200, touch offset x 50 give a range
        // of 50 to 850.
        moverActiveRect.set(mover.getActiveRect().left + mover.getTouchOffset().x, mover.getActiveRect().top + mover.getTouchOffset().y, mover.getActiveRect().right - (mover.getFrame().width() - mover.getTouchOffset().x), mover.getActiveRect().bottom - (mover.getFrame().height() - mover.getTouchOffset().y));
        activeRectPhysics.set(toPhysicalSize(moverActiveRect.left), toPhysicalSize(moverActiveRect.top), toPhysicalSize(moverActiveRect.right), toPhysicalSize(moverActiveRect.bottom));
        if (this.debug) {
            Log.d(TAG, "calculateMoverActiveRectInPhysics mMoverActiveRect =: " + moverActiveRect + ",activeRect =:" + mover.getActiveRect() + ",mMover.getFrame() =:" + mover.getFrame() + ",mMoverActiveRectInPhysics =:" + activeRectPhysics);
        }
        // In mode 4 the anchor includes the touch offset, so it must be recomputed whenever the
        // offset changes.
        if (mover.getMode() == 4) {
            updateAnchorPoint();
        }
    }

    private void convertOversizedVelocity(float velocityX, float velocityY) {
        // Mode 3 flip. If the body sits on a side and the fling exceeds the cap toward the
        // opposite side, the target moves there and the old side bit is cleared. Example: side bit
        // 1 and velocityX 3000 > 2500 move the target to the right edge at the current
        // constraintY.
        if ((this.currentBodySide & 1) != 0 && velocityX > this.maxSpeedX) {
            convertToRightSide(this.activeRectPhysics.right, this.constraintY, 1);
        }
        if ((this.currentBodySide & 2) != 0 && (-velocityX) > this.maxSpeedX) {
            convertToLeftSide(this.activeRectPhysics.left, this.constraintY, 2);
        }
        if ((this.currentBodySide & 4) != 0 && velocityY > this.maxSpeedY) {
            convertToBottomSide(this.constraintX, this.activeRectPhysics.bottom, 4);
        }
        // Inverted test with an early return; the bottom-to-top flip runs only when both bit 8 is
        // set and the upward speed exceeds maxSpeedY.
        if ((this.currentBodySide & 8) == 0 || (-velocityY) <= this.maxSpeedY) {
            return;
        }
        convertToTopSide(this.constraintX, this.activeRectPhysics.top, 8);
    }

    /**
     * Both components must be under the threshold; one fast axis alone counts as moving.
     */
    private boolean isVelocitySteady(Vector2D velocity) {
        return MathUtils.abs(velocity.x) < this.steadyThreshold && MathUtils.abs(velocity.y) < this.steadyThreshold;
    }

    private void init() {
        this.settingsObserver = new SettingsObserver(this.handler);
        // Read before the animator and world are set up, so the first drag already knows whether
        // to step or jump.
        this.animatorEnabled = this.settingsObserver.loadAnimatorScale();
        // Integer.MAX_VALUE milliseconds, so in practice the animator runs until pauseWorld or
        // forceStopEngine cancels it.
        this.animator.setDuration(2147483647L);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                PhysicsWorld.this.stepWorld();
            }
        });
        // Order matters: initConfig sets pixelRatio before any conversion, and the world must
        // exist before the ground body and the joints built on it.
        initConfig();
        createWorld();
        createGroundBody();
        initDragDefs();
    }

    private void initConfig() {
        // Example: density 3 gives 3 * 55 + 0.5 = 165.5 pixels per physics unit.
        this.pixelRatio = (this.context.getResources().getDisplayMetrics().density * 55.0f) + 0.5f;
        Display defaultDisplay = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        // Falls back to 120 Hz with no display, so timeStep is 1/120 s. A 60 Hz display gives 1/60
        // s.
        float refreshRate = defaultDisplay == null ? 120.0f : defaultDisplay.getRefreshRate();
        this.timeStep = 1.0f / refreshRate;
        // 0.1 pixel expressed in physics units, about 0.0006 at a ratio of 165.5.
        this.steadyThreshold = toPhysicalSize(0.1f);
        if (this.debug) {
            Log.d(TAG, "initConfig refreshRate=: " + refreshRate + ",mPixelToPhysicalSizeRatio =:" + this.pixelRatio);
        }
    }

    private void createWorld() {
        // Zero gravity, so bodies move only through joints, set velocities and damping.
        this.world = new World(new Vector2D(0.0f, 0.0f));
        this.world.setAllowSleep(true);
    }

    private void createGroundBody() {
        // Default BodyDef; this body is the fixed bodyA for every joint bound in bindJointDef.
        BodyDef def = new BodyDef();
        this.groundBody = this.world.createBody(def);
        this.groundBody.setName("GroundBody");
    }

    private void initDragDefs() {
        // Position joint: 4 Hz, critically damped. Mover joint: 6 Hz, slightly underdamped, so it
        // can lag and bounce. Touch joint: huge frequency and damping, so it follows the finger
        // almost exactly. All three have unlimited force.
        this.positionJointDef = new DragJointDef();
        this.positionJointDef.dampingRatio = 1.0f;
        this.positionJointDef.frequencyHz = 4.0f;
        this.positionJointDef.maxForce = Float.MAX_VALUE;
        this.moverJointDef = new DragJointDef();
        this.moverJointDef.frequencyHz = 6.0f;
        this.moverJointDef.dampingRatio = 0.8f;
        this.moverJointDef.maxForce = Float.MAX_VALUE;
        this.touchJointDef = new DragJointDef();
        this.touchJointDef.frequencyHz = 2000000.0f;
        this.touchJointDef.dampingRatio = 100.0f;
        this.touchJointDef.maxForce = Float.MAX_VALUE;
    }

    /**
     * Pulls the drag point toward the active-rect edge only on axes flagged as over bounds.
     * Example: fraction 0.5, left edge 1.0, x 0.6 give 0.6 - 0.5 * (0.6 - 1.0) = 0.8, so the mover
     * travels half as far past the edge as the finger.
     */
    private Vector2D interpolateDragPosition(float fraction) {
        this.dragPosition.x = lerpX(this.dragPosition.x, fraction);
        this.dragPosition.y = lerpY(this.dragPosition.y, fraction);
        return this.dragPosition;
    }

    private void setBodyPosition(Body body, Vector2D position) {
        // Keeps the current angle, so only the position changes.
        body.setTransform(position, body.getAngle());
    }

    /**
     * Depends on overBoundsState being refreshed for this point first. Left wins over right, and
     * with neither flag set x comes back unchanged.
     */
    private float lerpX(float x, float fraction) {
        float edge;
        if (isOverLeft()) {
            edge = this.activeRectPhysics.left;
        } else {
            if (!isOverRight()) {
                return x;
            }
            edge = this.activeRectPhysics.right;
        }
        return x - (fraction * (x - edge));
    }

    /**
     * Same as lerpX on the vertical axis, testing top before bottom.
     */
    private float lerpY(float y, float fraction) {
        float edge;
        if (isOverTop()) {
            edge = this.activeRectPhysics.top;
        } else {
            if (!isOverBottom()) {
                return y;
            }
            edge = this.activeRectPhysics.bottom;
        }
        return y - (fraction * (y - edge));
    }

    private void calculateFineConstraintPosition(float velocityX, float velocityY) {
        if (this.debug) {
            Log.d(TAG, "calculateFineConstraintPosition xVel =:" + velocityX + ",yVel =:" + velocityY);
        }
        // applyMoverMode returns true when it has already fixed the target; modes 1 and 4 always
        // do. Otherwise mode 2 casts the fling ray and mode 3 checks for a fast flip. Any other
        // mode keeps the previous constraint point.
        if (applyMoverMode(this.assistBody, velocityX, velocityY)) {
            createPositionConstraint();
            return;
        }
        int mode = this.mover.getMode();
        if (mode == 2) {
            constrainAlongVelocity(velocityX, velocityY);
        } else if (mode == 3) {
            convertOversizedVelocity(velocityX, velocityY);
        }
        createPositionConstraint();
    }

    /**
     * overBoundsState is rebuilt from scratch by every updateOverBoundsState call, so these
     * helpers reflect only the last point tested.
     */
    private boolean isOverLeft() {
        return (this.overBoundsState & 1) != 0;
    }

    private boolean isOverRight() {
        return (this.overBoundsState & 4) != 0;
    }

    private boolean isOverTop() {
        return (this.overBoundsState & 2) != 0;
    }

    private boolean isOverBottom() {
        return (this.overBoundsState & 8) != 0;
    }

    private boolean isOverHorizontal() {
        return isOverLeft() || isOverRight();
    }

    private boolean isOverVertical() {
        return isOverTop() || isOverBottom();
    }

    private void moveDragImmediate(float x, float y) {
        // Caller positions are pixels. With animations on, the assist body goes to the point
        // offset by half the frame size.
        if (this.animatorEnabled) {
            this.dragPosition.set(toPhysicalSize(x + (this.moverWidth * 0.5f)), toPhysicalSize(y + (this.moverHeight * 0.5f)));
            setBodyPosition(this.assistBody, this.dragPosition);
            return;
        }
        // With animations off no world step runs, so the mover body jumps to the point and
        // moveMoverToBody reports it immediately.
        this.dragPosition.set(toPhysicalSize(x), toPhysicalSize(y));
        setBodyPosition(this.mover.getBody(), this.dragPosition);
        updateOverBoundsState(this.dragPosition.x, this.dragPosition.y);
        moveMoverToBody();
    }

    private void constrainDragPosition() {
        // Sends the last drag point to the nearest allowed side.
        constrainToNearestSide(this.dragPosition.copy());
    }

    /**
     * Returns true once the target is fully decided; false tells calculateFineConstraintPosition
     * to use velocity-based logic. Release velocities arrive in the caller's units, so the 4500
     * and maxSpeed tests are on those values.
     */
    private boolean applyMoverMode(Body body, float velocityX, float velocityY) {
        Vector2D position = body.getPosition();
        switch (this.mover.getMode()) {
            case 1:
                // Mode 1 rests where the mover body is, pulled inside the active rect.
                this.constraintX = clampX(this.mover.getBody().getPosition().x);
                this.constraintY = clampY(this.mover.getBody().getPosition().y);
                return true;
            case 2:
                // Mode 2: a slow fling, or a release while outside the rect, picks the nearest
                // side; a fast fling inside falls through to the ray cast.
                if (new Vector2D(velocityX, velocityY).length() < 4500.0f || this.overBoundsState != 0) {
                    constrainDragPosition();
                    return true;
                }
                return false;
            case 3:
                // Mode 3 with both axes under their caps goes to the nearest corner. Side bits are
                // reset first, and each convert passes 0 so the bits accumulate. Example: body
                // left of and above centre gives target (left, top) and side 1|4 = 5. The second
                // call reuses the constraintX the first one set.
                if (MathUtils.abs(velocityX) < this.maxSpeedX && MathUtils.abs(velocityY) < this.maxSpeedY) {
                    resetBodySide();
                    if (position.x < this.activeRectPhysics.centerX()) {
                        convertToLeftSide(this.activeRectPhysics.left, this.constraintY, 0);
                    } else {
                        convertToRightSide(this.activeRectPhysics.right, this.constraintY, 0);
                    }
                    if (position.y < this.activeRectPhysics.centerY()) {
                        convertToTopSide(this.constraintX, this.activeRectPhysics.top, 0);
                    } else {
                        convertToBottomSide(this.constraintX, this.activeRectPhysics.bottom, 0);
                    }
                    return true;
                }
                return false;
            case 4:
                // Mode 4 assumes anchorPoint was filled by calculateActiveRect or
                // beginDragInternal.
                this.constraintX = this.anchorPoint.x;
                this.constraintY = this.anchorPoint.y;
                return true;
            default:
                return false;
        }
    }

    /**
     * Casts a ray from the assist body centre along the fling and finds the active-rect edge it
     * meets first, by comparing its slope with the slopes to the rect corners. It then snaps that
     * hit to the nearest allowed side. Example: position (2,2), rect 0..4, velocity (2,-1), slope
     * -0.5: right edge at y = -0.5 * 2 + 2 = 1. With both velocities zero, no branch runs and the
     * constraint stays as it was.
     */
    private void constrainAlongVelocity(float velocityX, float velocityY) {
        float slope;
        Vector2D position = this.assistBody.getWorldCenter();
        if (velocityX == 0.0f) {
            // For a vertical fling, dividing by this huge slope adds almost nothing, so x stays
            // where it is.
            slope = Float.MAX_VALUE;
        } else {
            slope = velocityY / velocityX;
        }
        if (velocityX > 0.0f) {
            float posY = position.y;
            float top = this.activeRectPhysics.top;
            float posX = position.x;
            // Rightward and upward. A slope below the slope to the top-right corner means the ray
            // leaves through the top before reaching the right edge.
            if (velocityY < 0.0f && slope < (posY - top) / (posX - this.activeRectPhysics.right)) {
                this.constraintY = top;
                this.constraintX = clampX(position.x + ((top - posY) / slope));
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            } else if (velocityY > 0.0f && slope > (posY - this.activeRectPhysics.bottom) / (posX - this.activeRectPhysics.right)) {
                float bottom = this.activeRectPhysics.bottom;
                this.constraintY = bottom;
                this.constraintX = clampX(position.x + ((bottom - posY) / slope));
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            } else {
                // Otherwise the ray meets the right edge; y follows the line y = slope * (right -
                // x) + y0, clamped into the rect.
                float right = this.activeRectPhysics.right;
                this.constraintX = right;
                this.constraintY = clampY((slope * (right - posX)) + posY);
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            }
        } else if (velocityX < 0.0f) {
            float posY = position.y;
            float top = this.activeRectPhysics.top;
            float posX = position.x;
            // Leftward mirror of the checks above, using the top-left and bottom-left corner
            // slopes.
            if (velocityY < 0.0f && slope > (posY - top) / (posX - this.activeRectPhysics.left)) {
                this.constraintY = top;
                this.constraintX = clampX(position.x + ((top - posY) / slope));
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            } else if (velocityY > 0.0f && slope < (posY - this.activeRectPhysics.bottom) / (posX - this.activeRectPhysics.left)) {
                float bottom = this.activeRectPhysics.bottom;
                this.constraintY = bottom;
                this.constraintX = clampX(position.x + ((bottom - posY) / slope));
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            } else {
                float left = this.activeRectPhysics.left;
                this.constraintX = left;
                this.constraintY = clampY((slope * (left - posX)) + posY);
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            }
        } else if (velocityY > 0.0f) {
            float posY = position.y;
            float bottom = this.activeRectPhysics.bottom;
            float posX = position.x;
            if (velocityX < 0.0f && slope < 0.0f && slope > (posY - bottom) / (posX - this.activeRectPhysics.left)) {
                float left = this.activeRectPhysics.left;
                this.constraintX = left;
                this.constraintY = clampY((slope * (left - posX)) + posY);
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            } else if (velocityX > 0.0f && slope > 0.0f && slope < (posY - bottom) / (posX - this.activeRectPhysics.right)) {
                float right = this.activeRectPhysics.right;
                this.constraintX = right;
                this.constraintY = clampY((slope * (right - posX)) + posY);
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            } else {
                this.constraintY = bottom;
                this.constraintX = clampX(position.x + ((bottom - posY) / slope));
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            }
        } else if (velocityY < 0.0f) {
            float posY = position.y;
            float top = this.activeRectPhysics.top;
            float posX = position.x;
            if (velocityX < 0.0f && slope > 0.0f && slope < (posY - top) / (posX - this.activeRectPhysics.left)) {
                float left = this.activeRectPhysics.left;
                this.constraintX = left;
                this.constraintY = clampY((slope * (left - posX)) + posY);
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            } else if (velocityX > 0.0f && slope < 0.0f && slope > (posY - top) / (posX - this.activeRectPhysics.right)) {
                float right = this.activeRectPhysics.right;
                this.constraintX = right;
                this.constraintY = clampY((slope * (right - posX)) + posY);
                constrainPositionToBounds(this.constraintX, this.constraintY);
                return;
            } else {
                this.constraintY = top;
                this.constraintX = clampX(position.x + ((top - posY) / slope));
                constrainPositionToBounds(this.constraintX, this.constraintY);
            }
        }
    }

    /**
     * True when no position joint is active. Otherwise both axes must be within steadyThreshold of
     * the joint target. The negated less-than makes a NaN distance count as not there.
     */
    private boolean isAtConstraintPosition(Vector2D position) {
        boolean atPosition = true;
        if (this.positionConstraintActive) {
            DragJoint joint = this.positionJoint;
            if (joint != null && (!(MathUtils.abs(joint.getTarget().x - position.x) < this.steadyThreshold) || !(MathUtils.abs(this.positionJoint.getTarget().y - position.y) < this.steadyThreshold))) {
                atPosition = false;
            }
        }
        return atPosition;
    }

    /**
     * Steady means both near-zero velocity and resting at the target; each step's moveMoverToBody
     * uses it to decide between onMoving and onSteady.
     */
    private boolean isBodySteady(Body body) {
        if (this.debug) {
            Log.d("PhysicsWorld-MOVER", "isBodySteady: velocity =:" + body.getLinearVelocity() + ",position =:" + body.getWorldCenter());
        }
        return isVelocitySteady(body.getLinearVelocity()) && isAtConstraintPosition(body.getWorldCenter());
    }

    private void clearOverBoundsState() {
        this.overBoundsState = 0;
    }

    private void updateOverBoundsState(float x, float y) {
        // Sets at most one horizontal and one vertical bit. A point exactly on an edge counts as
        // inside.
        this.overBoundsState = 0;
        if (x < this.activeRectPhysics.left) {
            this.overBoundsState |= 1;
        } else if (x > this.activeRectPhysics.right) {
            this.overBoundsState |= 4;
        }
        if (y < this.activeRectPhysics.top) {
            this.overBoundsState |= 2;
        } else if (y > this.activeRectPhysics.bottom) {
            this.overBoundsState |= 8;
        }
    }

    /**
     * Measures the distance to each side the mover's side mask allows; disallowed sides count as
     * Float.MAX_VALUE. A side the body is currently on is dropped if it is farther than its limit.
     * Ties resolve left, right, top, bottom. Passing currentBodySide as clearSides wipes the old
     * bits, leaving only the chosen side. Example: mask 3, rect 0..10, x 3 gives left (3 < 7) and
     * side 1.
     */
    private void constrainToNearestSide(Vector2D position) {
        int sides = this.mover.getSideMask();
        float bottomDistance = Float.MAX_VALUE;
        float leftDistance = (sides & 1) != 0 ? position.x - this.activeRectPhysics.left : Float.MAX_VALUE;
        float rightDistance = (sides & 2) != 0 ? this.activeRectPhysics.right - position.x : Float.MAX_VALUE;
        float topDistance = (sides & 4) != 0 ? position.y - this.activeRectPhysics.top : Float.MAX_VALUE;
        if ((sides & 8) != 0) {
            bottomDistance = this.activeRectPhysics.bottom - position.y;
        }
        if (leftDistance > this.leftLimit && (this.currentBodySide & 1) != 0) {
            leftDistance = Float.MAX_VALUE;
        }
        if (rightDistance > this.rightLimit && (this.currentBodySide & 2) != 0) {
            rightDistance = Float.MAX_VALUE;
        }
        if (topDistance > this.topLimit && (this.currentBodySide & 4) != 0) {
            topDistance = Float.MAX_VALUE;
        }
        if (bottomDistance > this.bottomLimit && (this.currentBodySide & 8) != 0) {
            bottomDistance = Float.MAX_VALUE;
        }
        float nearest = MathUtils.min(MathUtils.min(topDistance, bottomDistance), MathUtils.min(leftDistance, rightDistance));
        if (MathUtils.isEqual(nearest, leftDistance)) {
            convertToLeftSide(this.activeRectPhysics.left, clampY(position.y), this.currentBodySide);
        } else if (MathUtils.isEqual(nearest, rightDistance)) {
            convertToRightSide(this.activeRectPhysics.right, clampY(position.y), this.currentBodySide);
        } else if (MathUtils.isEqual(nearest, topDistance)) {
            convertToTopSide(clampX(position.x), this.activeRectPhysics.top, this.currentBodySide);
        } else if (MathUtils.isEqual(nearest, bottomDistance)) {
            convertToBottomSide(clampX(position.x), this.activeRectPhysics.bottom, this.currentBodySide);
        }
    }

    private void resetBodySide() {
        this.currentBodySide = 0;
    }

    /**
     * Removes the clearSides bits and then adds left. Example: side 5 with clearSides 1 becomes 4
     * | 1 = 5; passing 0 keeps every bit, which is how mode 3 builds a corner.
     */
    private void convertToLeftSide(float x, float y, int clearSides) {
        this.constraintX = x;
        this.constraintY = y;
        this.currentBodySide = (clearSides ^ (-1)) & this.currentBodySide;
        this.currentBodySide |= 1;
        if (this.debug) {
            Log.d(TAG, "convertToLeftSide  mConstraintPointX=: " + this.constraintX + " mConstraintPointY=: " + this.constraintY);
        }
    }

    private void convertToRightSide(float x, float y, int clearSides) {
        this.constraintX = x;
        this.constraintY = y;
        this.currentBodySide = (clearSides ^ (-1)) & this.currentBodySide;
        this.currentBodySide |= 2;
        if (this.debug) {
            Log.d(TAG, "convertToRightSide  mConstraintPointX=: " + this.constraintX + " mConstraintPointY=: " + this.constraintY);
        }
    }

    private void convertToTopSide(float x, float y, int clearSides) {
        this.constraintX = x;
        this.constraintY = y;
        this.currentBodySide = (clearSides ^ (-1)) & this.currentBodySide;
        this.currentBodySide |= 4;
        if (this.debug) {
            Log.d(TAG, "convertToTopSide  mConstraintPointX=: " + this.constraintX + " mConstraintPointY=: " + this.constraintY);
        }
    }

    private void convertToBottomSide(float x, float y, int clearSides) {
        this.constraintX = x;
        this.constraintY = y;
        this.currentBodySide = (clearSides ^ (-1)) & this.currentBodySide;
        this.currentBodySide |= 8;
        if (this.debug) {
            Log.d(TAG, "convertToBottomSide  mConstraintPointX=: " + this.constraintX + " mConstraintPointY=: " + this.constraintY);
        }
    }

    /**
     * Sizes must be set before calculateActiveRect reads the frame. The old target is tested
     * against the new rect before clamping, so the over-bounds flags show whether the resize left
     * it outside.
     */
    private void updateMoverSize() {
        this.moverWidth = this.mover.getFrame().width();
        this.moverHeight = this.mover.getFrame().height();
        this.moverWidthPhysics = toPhysicalSize(this.moverWidth);
        this.moverHeightPhysics = toPhysicalSize(this.moverHeight);
        calculateActiveRect();
        updateOverBoundsState(this.constraintX, this.constraintY);
        this.constraintX = clampX(this.constraintX);
        this.constraintY = clampY(this.constraintY);
        if (this.debug) {
            Log.d(TAG, "updateMoverSize mMoverWidth=: " + this.moverWidth + " mMoverHeight=: " + this.moverHeight + " mMoverActiveRectInPhysics =: " + this.activeRectPhysics + ",activeRect =:" + this.mover.getActiveRect() + this.mover.getActiveRect() + ",mConstraintPointX =:" + toPixelSize(this.constraintX) + ",mConstraintPointY =:" + toPixelSize(this.constraintY));
        }
    }

    /**
     * Tests left first, then right; values inside the rect are returned untouched.
     */
    private float clampX(float x) {
        if (x < this.activeRectPhysics.left) {
            return this.activeRectPhysics.left;
        }
        if (x > this.activeRectPhysics.right) {
            return this.activeRectPhysics.right;
        }
        return x;
    }

    private float clampY(float y) {
        if (y < this.activeRectPhysics.top) {
            return this.activeRectPhysics.top;
        }
        if (y > this.activeRectPhysics.bottom) {
            return this.activeRectPhysics.bottom;
        }
        return y;
    }

    /**
     * Adds the touch offset so the anchor is in the same touch-point frame as every other target,
     * then converts to physics units. The vector is reused once created.
     */
    private void updateAnchorPoint() {
        Vector2D moverAnchor = this.mover.getAnchorPoint();
        Vector2D touchOffset = this.mover.getTouchOffset();
        if (this.anchorPoint == null) {
            this.anchorPoint = new Vector2D();
        }
        this.anchorPoint.set(toPhysicalSize(moverAnchor.x + touchOffset.x), toPhysicalSize(moverAnchor.y + touchOffset.y));
    }

    /**
     * Radius for a circle is the smaller half-size. Mass is halfWidth * halfHeight * density.
     * Example: a 100 px square at ratio 165.5 has halves of 0.302, mass about 0.091, and derived
     * damping sqrt(0.091) * 4, about 1.21.
     */
    private void buildMoverBody() {
        float damping;
        float halfWidth = toPhysicalSize(this.moverWidth * 0.5f);
        float halfHeight = toPhysicalSize(this.moverHeight * 0.5f);
        Shape shape = this.mover.getShape() == Mover.BaseShape.CIRCLE ? createCircleShape(MathUtils.min(halfWidth, halfHeight)) : createBoxShape(halfWidth, halfHeight);
        // First build makes a dynamic body (type 2) at the current target. Later builds only swap
        // the fixture for the new shape.
        if (!this.mover.isBodyCreated()) {
            BodyDef def = new BodyDef();
            def.setPosition(new Vector2D(this.constraintX, this.constraintY));
            def.setType(2);
            this.mover.setBody(this.world.createBody(def));
            this.mover.getBody().setName("MoverBody");
            this.mover.getBody().createFixture(createFixtureDef(shape));
        } else {
            this.mover.getBody().destroyFixture(this.mover.getBody().fixtureList);
            this.mover.getBody().fixtureDef.shape = shape;
            this.mover.getBody().createFixture(this.mover.getBody().fixtureDef);
        }
        this.mover.getBody().setMass(halfWidth * halfHeight * this.mover.getBody().fixtureDef.density);
        // A mover damping of -1 means "derive it from mass".
        if (this.mover.getLinearDamping() == -1.0f) {
            damping = calculateLinearDamping(this.mover.getBody().getMass());
        } else {
            damping = this.mover.getLinearDamping();
        }
        this.baseLinearDamping = damping;
        this.mover.getBody().setLinearDamping(damping);
        this.mover.getBody().setLinearVelocity(new Vector2D(0.0f, 0.0f));
        // Must run before setBodyCreated(true): both sync methods create the assist and touch
        // bodies only while the flag is still false.
        syncAssistBody(this.mover.getBody());
        syncTouchBody(this.mover.getBody());
        this.mover.setBodyCreated(true);
        if (this.debug) {
            Log.d(TAG, "build body body.mass =: " + this.mover.getBody().getMass() + ",mMover.mBody=: " + this.mover.getBody().getPosition());
        }
    }

    /**
     * Tolerates null, so joints that were never created can be passed in.
     */
    private void destroyJoint(DragJoint dragJoint) {
        if (dragJoint != null) {
            this.world.destroyJoint(dragJoint);
        }
    }

    /**
     * Creates the assist body from the mover body's definitions on first use, or reshapes it
     * later. It then copies mass, velocity, damping and position so both bodies start out
     * identical.
     */
    private void syncAssistBody(Body body) {
        if (this.mover.isBodyCreated()) {
            this.assistBody.destroyFixture(this.assistBody.fixtureList);
            FixtureDef def = this.assistBody.fixtureDef;
            def.shape = body.fixtureDef.shape;
            this.assistBody.createFixture(def);
        } else {
            this.assistBody = this.world.createBody(body.bodyDef);
            this.assistBody.setName("AssistBody");
            this.assistBody.createFixture(body.fixtureDef);
            this.assistBody.visible = false;
        }
        this.assistBody.setMass(body.getMass());
        this.assistBody.setLinearVelocity(body.getLinearVelocity());
        this.assistBody.setLinearDamping(body.getLinearDamping());
        setBodyPosition(this.assistBody, body.getPosition());
    }

    /**
     * Like syncAssistBody but without copying position; updateJointsTarget places the touch body
     * when a drag begins.
     */
    private void syncTouchBody(Body body) {
        if (this.mover.isBodyCreated()) {
            this.touchBody.destroyFixture(this.touchBody.fixtureList);
            FixtureDef def = this.touchBody.fixtureDef;
            def.shape = body.fixtureDef.shape;
            this.touchBody.createFixture(def);
        } else {
            this.touchBody = this.world.createBody(body.bodyDef);
            this.touchBody.setName("TouchBody");
            this.touchBody.createFixture(body.fixtureDef);
            this.touchBody.visible = false;
        }
        this.touchBody.setMass(body.getMass());
        this.touchBody.setLinearVelocity(body.getLinearVelocity());
        this.touchBody.setLinearDamping(body.getLinearDamping());
    }

    private void destroyWorldInternal() {
        // Removes queued work tagged with the current mover. stopByUser then posts its stop to the
        // front of the queue, so it runs after this method returns.
        this.handler.removeMessages(MSG_MOVER, this.mover);
        stopByUser();
        clearStateObserver();
        destroyBodies();
        destroyBounds();
        this.contentResolver.unregisterContentObserver(this.settingsObserver);
        destroyDragConstraint();
        destroyPositionConstraint();
    }

    /**
     * Marks the mover as having no body, so a later setMover builds fresh bodies.
     */
    private void destroyBodies() {
        destroyBody(this.assistBody);
        destroyBody(this.touchBody);
        destroyBody(this.groundBody);
        if (this.mover != null) {
            destroyBody(this.mover.getBody());
            this.mover.setBodyCreated(false);
        }
    }

    private void destroyBody(Body body) {
        if (body != null) {
            this.world.destroyBody(body);
        }
        if (this.debug) {
            this.world.printDebugInfo();
        }
    }

    /**
     * Destroys each bound's body and then empties the list.
     */
    private void destroyBounds() {
        if (!this.bounds.isEmpty()) {
            for (Bound bound : this.bounds) {
                destroyBody(bound.getBody());
            }
        }
        this.bounds.clear();
    }

    /**
     * Null is ignored. Replacing a different mover first destroys the old mover body and its
     * helper bodies. A mover that belonged to another world is marked unbuilt, so it gets bodies
     * in this world.
     */
    private void setMoverInternal(Mover mover) {
        if (mover == null) {
            return;
        }
        if (this.mover != null && this.mover != mover) {
            destroyBody(this.assistBody);
            destroyBody(this.touchBody);
            destroyBody(this.mover.getBody());
            this.mover.setBodyCreated(false);
        }
        this.mover = mover;
        if (this.mover.getWorld() != null && this.mover.getWorld() != this) {
            this.mover.setBodyCreated(false);
        }
        this.mover.setWorld(this);
        updateMoverSize();
        buildMoverBody();
        // Binding must follow buildMoverBody, which creates the assist and touch bodies. The mover
        // joint drives the mover body, the position joint the assist body and the touch joint the
        // touch body, each anchored to ground.
        bindJointDef(this.mover.getBody(), this.moverJointDef);
        bindJointDef(this.assistBody, this.positionJointDef);
        bindJointDef(this.touchBody, this.touchJointDef);
        if (this.debug) {
            Log.d(TAG, "setMover mMoverActiveRect =: " + this.moverActiveRect + ",activeRect =:" + this.mover.getActiveRect() + ",mMover.getFrame() =:" + this.mover.getFrame());
        }
    }

    /**
     * Any exception is logged rather than thrown, so a failed setMover leaves the handler thread
     * running.
     */
    private void setMoverSafely(Mover mover) {
        try {
            setMoverInternal(mover);
            if (this.debug) {
                this.world.printDebugInfo();
            }
        } catch (Exception e) {
            Log.e(TAG, "setMover error ==> " + e.getMessage());
        }
    }

    private CircleShape createCircleShape(float radius) {
        return new CircleShape(radius);
    }

    private PolygonShape createBoxShape(float halfWidth, float halfHeight) {
        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(halfWidth, halfHeight);
        return polygonShape;
    }

    private FixtureDef createFixtureDef(Shape shape) {
        FixtureDef def = new FixtureDef();
        def.friction = 0.1f;
        def.restitution = 0.5f;
        def.density = 1.0f;
        def.shape = shape;
        return def;
    }

    /**
     * Damping grows with the square root of mass, so heavier movers slow faster.
     */
    private float calculateLinearDamping(float mass) {
        float linearDamping = MathUtils.sqrt(mass) * LINEAR_DAMPING_PERCENT;
        if (this.debug) {
            Log.d(TAG, "calculateLinearDampingByMass linearDamping =: " + linearDamping);
        }
        return linearDamping;
    }

    private void bindJointDef(Body body, DragJointDef dragJointDef) {
        dragJointDef.bodyA = this.groundBody;
        dragJointDef.bodyB = body;
    }

    /**
     * Drops any settling joint first so nothing pulls against the finger. Touch offset is the
     * finger minus the frame origin; example: x 300 with rect.left 250 gives 50. The active rect
     * depends on that offset, so it is recomputed afterwards.
     */
    private void beginDragInternal(float x, float y, Rect rect) {
        destroyPositionConstraint();
        float offsetX = x - rect.left;
        float offsetY = y - rect.top;
        this.mover.setTouchOffset(offsetX, offsetY);
        this.mover.setFrame(rect);
        calculateActiveRect();
        Vector2D vector2D = new Vector2D(toPhysicalSize(x), toPhysicalSize(y));
        this.dragPosition.set(vector2D.x, vector2D.y);
        updateOverBoundsState(vector2D.x, vector2D.y);
        switch (this.mover.getMode()) {
            case 1:
                this.constraintX = clampX(vector2D.x);
                this.constraintY = clampY(vector2D.y);
                break;
            case 2:
            // Modes 2 and 3 keep the target on the side(s) recorded in currentBodySide, replacing
            // only that coordinate.
            case 3:
                if ((this.currentBodySide & 1) != 0) {
                    this.constraintX = this.activeRectPhysics.left;
                }
                if ((this.currentBodySide & 2) != 0) {
                    this.constraintX = this.activeRectPhysics.right;
                }
                if ((this.currentBodySide & 4) != 0) {
                    this.constraintY = this.activeRectPhysics.top;
                }
                if ((this.currentBodySide & 8) != 0) {
                    this.constraintY = this.activeRectPhysics.bottom;
                    break;
                }
                break;
            case 4:
                updateAnchorPoint();
                break;
        }
        if (this.debug) {
            Log.d(TAG, "beginDrag mover =: + " + this.mover + ",mConstraintPointX =:" + this.constraintX + ",mConstraintPointY =:" + this.constraintY + ",x =:" + x + ",y =:" + y);
        }
        // Cleared so the first frames of the drag don't rubber-band or raise damping from a stale
        // result.
        clearOverBoundsState();
        // Teleports all three bodies to the touch point before any joint is created, so the drag
        // joints start with no offset.
        updateJointsTarget(vector2D);
        if (this.animatorEnabled) {
            createDragConstraint(this.mover.getBody(), vector2D);
        }
    }

    /**
     * Retargets the position joint, if any, to the current constraint and moves all three bodies
     * to the same point.
     */
    private void updateJointsTarget(Vector2D position) {
        if (this.positionJoint != null) {
            this.positionJoint.setTargetPosition(this.constraintX, this.constraintY);
        }
        setBodyPosition(this.mover.getBody(), position);
        setBodyPosition(this.assistBody, position);
        setBodyPosition(this.touchBody, position);
    }

    /**
     * Speed comes from the caller, but each sign comes from the touch body's own velocity.
     * Example: velocityX -800 with touch vx +0.3 gives +800. An axis where the touch body is still
     * gets 0.
     */
    private void releaseDrag(float velocityX, float velocityY) {
        destroyDragConstraint();
        setBodyPosition(this.assistBody, this.mover.getBody().getPosition());
        this.moverVelocity = this.mover.getBody().getLinearVelocity();
        Vector2D touchVelocity = this.touchBody.linearVelocity;
        float releaseVelocityY = 0.0f;
        float releaseVelocityX = touchVelocity.x == 0.0f ? 0.0f : (touchVelocity.x / MathUtils.abs(touchVelocity.x)) * MathUtils.abs(velocityX);
        if (touchVelocity.y != 0.0f) {
            releaseVelocityY = (touchVelocity.y / MathUtils.abs(touchVelocity.y)) * MathUtils.abs(velocityY);
        }
        // Without inertia, the target is chosen as if the release had no speed.
        if (!this.mover.isInertiaEnabled()) {
            this.mover.getBody().setLinearVelocity(new Vector2D(0.0f, 0.0f));
            calculateFineConstraintPosition(0.0f, 0.0f);
            this.dragging = false;
        } else if (this.animatorEnabled) {
            calculateFineConstraintPosition(releaseVelocityX, releaseVelocityY);
            this.dragging = false;
        } else {
            calculateFineConstraintPosition(0.0f, 0.0f);
            this.dragging = false;
            setBodyPosition(this.mover.getBody(), new Vector2D(this.constraintX, this.constraintY));
            moveMoverToBody();
        }
        // The assist body takes the mover's release velocity so the position joint settles from
        // real motion.
        this.assistBody.setLinearVelocity(this.moverVelocity);
        if (this.debug) {
            Log.d(TAG, "endDrag xvel = " + releaseVelocityX + ",yvel =:" + releaseVelocityY + ",mMoverLinearVelocity =:" + this.moverVelocity);
        }
    }

    private void endDragInternal(float velocityX, float velocityY) {
        releaseDrag(velocityX, velocityY);
    }

    /**
     * The joint def target starts at the body's current centre so creation applies no jump. The
     * target is then moved to the finger. The active flag is set only after the mover joint
     * exists.
     */
    private void createDragConstraint(Body body, Vector2D position) {
        if (this.dragConstraintActive) {
            return;
        }
        try {
            this.moverJointDef.target.assign(body.getWorldCenter());
            this.moverDragJoint = (DragJoint) this.world.createJoint(this.moverJointDef);
            if (this.moverDragJoint == null) {
                return;
            }
            this.moverDragJoint.setTarget(position);
            createTouchConstraint(this.touchBody, position);
            this.dragConstraintActive = true;
            if (this.debug) {
                Log.d(TAG, "createDragConstraint ");
            }
        } catch (Exception e) {
            Log.e(TAG, "createDragConstraint error =: " + e.getMessage());
        }
    }

    private void createTouchConstraint(Body body, Vector2D position) {
        try {
            this.touchJointDef.target.assign(body.getWorldCenter());
            this.touchDragJoint = (DragJoint) this.world.createJoint(this.touchJointDef);
            if (this.touchDragJoint == null) {
                return;
            }
            this.touchDragJoint.setTarget(position);
        } catch (Exception e) {
            Log.e(TAG, "createDragConstraint error =: " + e.getMessage());
        }
    }

    /**
     * Built on the assist body, starting from its current centre, then aimed at the target. A null
     * joint leaves the flag false, so a later call can try again.
     */
    private void createPositionConstraint() {
        if (this.positionConstraintActive) {
            return;
        }
        try {
            this.positionJointDef.target.assign(this.assistBody.getWorldCenter());
            this.positionJoint = (DragJoint) this.world.createJoint(this.positionJointDef);
            if (this.positionJoint == null) {
                return;
            }
            this.positionJoint.setTargetPosition(this.constraintX, this.constraintY);
            this.positionConstraintActive = true;
            if (this.debug) {
                Log.d(TAG, "createPositionConstraint mConstraintPointX =:" + this.constraintX + ",mConstraintPointY =:" + this.constraintY + ",mMoverActiveRectInPhysics =:" + this.activeRectPhysics);
            }
        } catch (Exception e) {
            Log.e(TAG, "createPositionConstraint error =: " + e.getMessage());
        }
    }

    private void destroyDragConstraint() {
        if (!this.dragConstraintActive) {
            return;
        }
        try {
            destroyJoint(this.moverDragJoint);
            destroyJoint(this.touchDragJoint);
            this.dragConstraintActive = false;
            if (this.debug) {
                Log.d(TAG, "destroyDragConstraint ");
            }
        } catch (Exception e) {
            Log.e(TAG, "destroyDragConstraint error =: " + e.getMessage());
        }
    }

    /**
     * Flags reset even if destroying the joint throws. Unlocking, clearing the over-bounds flags
     * and restoring base damping undo what settling changed.
     */
    private void destroyPositionConstraint() {
        if (!this.positionConstraintActive) {
            return;
        }
        try {
            destroyJoint(this.positionJoint);
        } catch (Exception e) {
            Log.e(TAG, "destroyPositionConstraint error =: " + e.getMessage());
        }
        this.positionConstraintActive = false;
        this.constraintLocked = false;
        clearOverBoundsState();
        setLinearDamping(this.baseLinearDamping);
        if (this.debug) {
            Log.d(TAG, "destroyPositionConstraint ");
        }
    }

    /**
     * Snaps a ray hit to the nearest side the side mask allows, so a hit on a disallowed edge
     * moves again.
     */
    private void constrainPositionToBounds(float x, float y) {
        if (this.debug) {
            Log.d(TAG, "constraintPositionBounds_x " + this.constraintX + " constraintPositionBounds_y " + this.constraintY);
        }
        Vector2D vector2D = new Vector2D();
        vector2D.x = x;
        vector2D.y = y;
        constrainToNearestSide(vector2D);
    }

    /**
     * Ignored unless drag joints exist. The mover joint aims halfway between the finger and the
     * edge when outside, while the touch joint gets the raw point, because dragPosition has just
     * been changed in place.
     */
    private void updateDragJoints(float x, float y) {
        if (!this.dragConstraintActive) {
            return;
        }
        this.dragPosition.set(toPhysicalSize(x), toPhysicalSize(y));
        updateOverBoundsState(this.dragPosition.x, this.dragPosition.y);
        this.moverDragJoint.setTarget(interpolateDragPosition(0.5f));
        this.touchDragJoint.setTargetPosition(toPhysicalSize(x), toPhysicalSize(y));
    }

    /**
     * Advances one frame of timeStep, then mirrors the mover body to the view and its observer.
     */
    private void stepWorld() {
        this.world.step(this.timeStep, 10, 10);
        moveMoverToBody();
    }

    /**
     * Runs only after release. Mode 2 on a single vertical side lets constraintY follow the body
     * until a vertical overshoot locks it. A horizontal side does the same for x. Corner values
     * such as 5 match neither case. Mode 1 with a non-empty rect follows both axes until any
     * overshoot. Other cases pin the mover body to the assist body.
     */
    private void updateMoverTarget() {
        if (this.dragging) {
            return;
        }
        updateLinearDamping();
        if (this.mover.getMode() == 2) {
            this.tempPosition.assign(this.assistBody.getPosition());
            int side = this.currentBodySide;
            if (side == 1 || side == 2) {
                if (!this.constraintLocked) {
                    this.tempPosition.y = this.mover.getBody().getPosition().y;
                    this.constraintY = clampY(this.tempPosition.y);
                }
                if (isOverVertical()) {
                    this.constraintLocked = true;
                }
            } else if (side == 4 || side == 8) {
                if (!this.constraintLocked) {
                    this.tempPosition.x = this.mover.getBody().getPosition().x;
                    this.constraintX = clampX(this.tempPosition.x);
                }
                if (isOverHorizontal()) {
                    this.constraintLocked = true;
                }
            }
            updateJointsTarget(this.tempPosition);
        } else if (!this.mover.getActiveRect().isEmpty() && this.mover.getMode() == 1) {
            this.tempPosition.assign(this.mover.getBody().getPosition());
            if (!this.constraintLocked) {
                this.constraintX = clampX(this.tempPosition.x);
                this.constraintY = clampY(this.tempPosition.y);
            } else {
                this.tempPosition.x = this.assistBody.getPosition().x;
                this.tempPosition.y = this.assistBody.getPosition().y;
            }
            if (this.overBoundsState != 0) {
                this.constraintLocked = true;
            }
            updateJointsTarget(this.tempPosition);
        } else {
            setBodyPosition(this.mover.getBody(), this.assistBody.getPosition());
        }
    }

    /**
     * While past an edge and still moving outward, damping is base + overshoot / size * 100.
     * Example: base 1.2, width 0.6, 0.06 past left give 1.2 + 10 = 11.2. Moving back inward resets
     * to base, and later axes can override an earlier axis's value.
     */
    private void updateLinearDamping() {
        float damping = this.baseLinearDamping;
        if (isOverLeft()) {
            if (this.assistBody.getLinearVelocity().x < 0.0f) {
                damping = MathUtils.max(this.baseLinearDamping + (((this.activeRectPhysics.left - this.mover.getBody().getPosition().x) / this.moverWidthPhysics) * COEFFICIENT), damping);
            } else {
                damping = this.baseLinearDamping;
            }
        }
        if (isOverRight()) {
            if (this.assistBody.getLinearVelocity().x > 0.0f) {
                damping = MathUtils.max(this.baseLinearDamping + (((this.mover.getBody().getPosition().x - this.activeRectPhysics.right) / this.moverWidthPhysics) * COEFFICIENT), damping);
            } else {
                damping = this.baseLinearDamping;
            }
        }
        if (isOverTop()) {
            if (this.assistBody.getLinearVelocity().y < 0.0f) {
                damping = MathUtils.max(this.baseLinearDamping + (((this.activeRectPhysics.top - this.mover.getBody().getPosition().y) / this.moverHeightPhysics) * COEFFICIENT), damping);
            } else {
                damping = this.baseLinearDamping;
            }
        }
        if (isOverBottom()) {
            if (this.assistBody.getLinearVelocity().y > 0.0f) {
                damping = MathUtils.max(this.baseLinearDamping + (((this.mover.getBody().getPosition().y - this.activeRectPhysics.bottom) / this.moverHeightPhysics) * COEFFICIENT), damping);
            } else {
                damping = this.baseLinearDamping;
            }
        }
        setLinearDamping(damping);
    }

    /**
     * Writes the mover record, the mover body and the assist body together, and only when the
     * value changed. It does nothing without a mover.
     */
    private void setLinearDamping(float damping) {
        if (this.mover != null && this.mover.getLinearDamping() != damping) {
            this.mover.setLinearDamping(damping);
            this.mover.getBody().linearDamping = damping;
            this.assistBody.linearDamping = damping;
        }
    }

    /**
     * Converts the body centre to the frame's top-left pixel. Example: ratio 165.5, x 2.0, touch
     * offset 50 give 331 - 50 = 281.
     */
    private void moveMoverToBody() {
        boolean bodySteady = isBodySteady(this.mover.getBody());
        float pixelX = toPixelSize(this.mover.getBody().getPosition().x) - this.mover.getTouchOffset().x;
        float pixelY = toPixelSize(this.mover.getBody().getPosition().y) - this.mover.getTouchOffset().y;
        // A drag counts as moving even when the body is still, so the view keeps following the
        // finger.
        if (!bodySteady || this.dragging) {
            if (this.stateObserver != null) {
                this.stateObserver.onMoving(pixelX, pixelY);
            }
            this.moving = true;
            updateOverBoundsState(this.mover.getBody().getPosition().x, this.mover.getBody().getPosition().y);
            if (this.debug) {
                Log.d("PhysicsWorld-MOVER", "moveMoverToBody: mover.pos =:" + this.mover.getBody().getPosition() + ",mover.linearDamping =:" + this.mover.getLinearDamping() + ",overBoundsState = :" + this.overBoundsState + ",constraint =:(" + this.constraintX + "," + this.constraintY + "),mCurrentBodySide=:" + this.currentBodySide);
            }
            updateMoverTarget();
            return;
        }
        // The pause is posted rather than run, so it happens after the current frame callback
        // finishes.
        postPause();
        this.moving = false;
        if (this.stateObserver != null) {
            this.stateObserver.onSteady(pixelX, pixelY);
            // The settling joint is dropped only when an observer is set.
            destroyPositionConstraint();
        }
    }

    /**
     * dragging is set on the caller's thread so frames already queued behave as a drag. Resume is
     * posted after the begin runnable, so stepping starts after the bodies are placed.
     */
    public void beginDrag(final float x, final float y, final Rect rect) {
        this.handler.removeCallbacks(this.steadyChecker);
        this.dragging = true;
        postMessage(new Runnable() {
            @Override
            public void run() {
                beginDragInternal(x, y, rect);
            }
        }, false, this.mover);
        postResume();
    }

    /**
     * With animations on, a step also runs here while moving, on top of the animator's own
     * per-frame steps.
     */
    public void moveDrag(final float x, final float y) {
        postMessage(new Runnable() {
            @Override
            public void run() {
                if (PhysicsWorld.this.animatorEnabled) {
                    updateDragJoints(x, y);
                    if (isMoving()) {
                        stepWorld();
                        return;
                    }
                    return;
                }
                moveDragImmediate(x, y);
            }
        }, false, this.mover);
    }

    public void endDrag(final float velocityX, final float velocityY) {
        // Cancelled by beginDrag, steadyActively and forceStopEngine; otherwise it runs 10 s after
        // the release.
        this.handler.postDelayed(this.steadyChecker, 10000L);
        postMessage(new Runnable() {
            @Override
            public void run() {
                endDragInternal(velocityX, velocityY);
            }
        }, false, this.mover);
    }

    public void setStateObserver(MoverStateObserver moverStateObserver) {
        this.stateObserver = moverStateObserver;
    }

    /**
     * Runs directly on the calling thread. After velocities are zeroed and the joint removed,
     * moveMoverToBody finds the body steady and reports onSteady unless a drag is still flagged.
     */
    public void steadyActively() {
        this.handler.removeCallbacks(this.steadyChecker);
        this.animator.cancel();
        stopAllBodies();
        destroyPositionConstraint();
        moveMoverToBody();
        if (this.debug) {
            Log.d(TAG, "steady actively by user");
        }
    }

    public void destroyWorld() {
        // Posted to the front with a string token, so the removeMessages by mover token inside it
        // doesn't cancel this runnable.
        postMessage(new Runnable() {
            @Override
            public void run() {
                destroyWorldInternal();
            }
        }, true, "PhysicsWorld-Animation");
    }

    public void stopByUser() {
        postMessage(new Runnable() {
            @Override
            public void run() {
                forceStopByUser();
            }
        }, true, this.mover);
    }

    private void forceStopByUser() {
        forceStopEngine("force stop by user");
    }

    private void stopAllBodies() {
        if (this.mover == null) {
            return;
        }
        this.mover.getBody().getLinearVelocity().setZero();
        this.assistBody.getLinearVelocity().setZero();
        this.touchBody.getLinearVelocity().setZero();
    }

    /**
     * Changes only the joint definition, so new values apply to the next drag joint, created on
     * the next beginDrag.
     */
    public void setDragProperty(final float frequencyHz, final float dampingRatio) {
        postMessage(new Runnable() {
            @Override
            public void run() {
                applyDragProperty(frequencyHz, dampingRatio);
            }
        }, false, "PhysicsWorld-Animation");
    }

    private void applyDragProperty(float frequencyHz, float dampingRatio) {
        this.moverJointDef.frequencyHz = frequencyHz;
        this.moverJointDef.dampingRatio = dampingRatio;
    }

    public void setMover(final Mover mover) {
        postMessage(new Runnable() {
            @Override
            public void run() {
                setMoverSafely(mover);
            }
        }, false, mover);
    }

    /**
     * Runs on the calling thread and applies immediately through setLinearDamping.
     */
    public void setBaseLinearDamping(float damping) {
        this.baseLinearDamping = damping;
        setLinearDamping(damping);
    }

    /**
     * Like setDragProperty, affects only position joints created after this runs.
     */
    public void updatePositionProperty(final float frequencyHz, final float dampingRatio) {
        postMessage(new Runnable() {
            @Override
            public void run() {
                setPositionConstraintProperty(frequencyHz, dampingRatio);
            }
        }, false, "PhysicsWorld-Animation");
    }

    private void setPositionConstraintProperty(float frequencyHz, float dampingRatio) {
        this.positionJointDef.frequencyHz = frequencyHz;
        this.positionJointDef.dampingRatio = dampingRatio;
        if (this.debug) {
            Log.d(TAG, "setPositionConstraintProperty frequencyHz=: " + frequencyHz + " dampingRatio=: " + dampingRatio);
        }
    }

    private void postPause() {
        postMessage(new Runnable() {
            @Override
            public void run() {
                pauseWorld();
            }
        }, false, this.mover);
    }

    /**
     * Deactivating the body keeps a stray step from moving it; cancelling the animator stops the
     * per-frame steps.
     */
    private void pauseWorld() {
        if (this.mover.getBody() != null) {
            this.mover.getBody().setLinearVelocity(new Vector2D(0.0f, 0.0f));
            this.mover.getBody().setActive(false);
        }
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        }
        if (this.debug) {
            Log.d(TAG, "pauseWorld **********");
        }
    }

    private void postResume() {
        postMessage(new Runnable() {
            @Override
            public void run() {
                resumeWorld();
            }
        }, false, this.mover);
    }

    /**
     * Mirror of pauseWorld: reactivates the body and restarts the frame ticks if they are not
     * running.
     */
    private void resumeWorld() {
        if (this.mover.getBody() != null) {
            this.mover.getBody().setActive(true);
        }
        if (this.animator != null && !this.animator.isRunning()) {
            this.animator.start();
        }
        if (this.debug) {
            Log.d(TAG, "resumeWorld **********");
        }
    }

    /**
     * Every message shares one what-code with the token as obj, so removeMessages can target one
     * mover's work. atFront skips ahead of queued drag steps. With no handler the runnable is
     * dropped.
     */
    private void postMessage(Runnable runnable, boolean atFront, Object token) {
        if (this.handler != null) {
            Message obtainMessage = this.handler.obtainMessage(MSG_MOVER, token);
            obtainMessage.setCallback(runnable);
            if (atFront) {
                this.handler.sendMessageAtFrontOfQueue(obtainMessage);
            } else {
                this.handler.sendMessage(obtainMessage);
            }
        }
    }

    public void clearStateObserver() {
        this.stateObserver = null;
    }

    /**
     * Stops motion and the frame ticks, but leaves joints in place and sends no observer callback.
     */
    private void forceStopEngine(String reason) {
        this.handler.removeCallbacks(this.steadyChecker);
        this.animator.cancel();
        stopAllBodies();
        this.moving = false;
        if (this.debug) {
            Log.d(TAG, "force stop engine for reason : " + reason);
        }
    }

    private float toPixelSize(float size) {
        return size * this.pixelRatio;
    }

    private float toPhysicalSize(float size) {
        return size / this.pixelRatio;
    }

    public boolean isMoving() {
        return this.moving;
    }

    /**
     * Registering in the constructor also fills the outer contentResolver, which
     * destroyWorldInternal later uses to unregister.
     */
    final class SettingsObserver extends ContentObserver {
        private final Uri scaleUri = Settings.Global.getUriFor("animator_duration_scale");

        public SettingsObserver(Handler handler) {
            super(handler);
            contentResolver = context.getContentResolver();
            contentResolver.registerContentObserver(scaleUri, false, this);
        }

        private void refreshAnimatorEnabled() {
            if (animatorDurationScale == 0.0f) {
                animatorEnabled = false;
            } else {
                animatorEnabled = true;
            }
        }

        /**
         * Falls back to the current field value (1.0 at start) when the setting is absent; a scale
         * of 0 means animations are off.
         */
        public boolean loadAnimatorScale() {
            animatorDurationScale = Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", animatorDurationScale);
            return animatorDurationScale != 0.0f;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }
            if (scaleUri.equals(uri)) {
                animatorDurationScale = Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", animatorDurationScale);
                postMessage(new Runnable() {
                    @Override
                    public void run() {
                        refreshAnimatorEnabled();
                    }
                }, true, "PhysicsWorld-Animation");
            }
        }
    }

    /**
     * Receives pixel positions on the handler thread: onMoving for each frame while moving or
     * dragging, and onSteady when the mover comes to rest.
     */
    public interface MoverStateObserver {
        void onMoving(float x, float y);

        void onSteady(float x, float y);
    }
}
