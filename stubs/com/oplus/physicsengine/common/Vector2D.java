// Stand-in for the OPLUS physics engine's 2D vector (a whole engine, served by no registry).
package com.oplus.physicsengine.common;

public class Vector2D {
    public float x;
    public float y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2D assign(Vector2D other) {
        return set(other.x, other.y);
    }

    public Vector2D copy() {
        return new Vector2D(x, y);
    }

    public void setZero() {
        set(0.0f, 0.0f);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
