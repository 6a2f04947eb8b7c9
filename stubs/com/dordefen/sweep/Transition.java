package com.dordefen.sweep;

/**
 * Stand-in for the sweep SDK's transition between two neighbouring images, part of its geometry
 * engine that is not in the tree: the two images, the transforms from each into the other, how
 * far they overlap and which way the view turns.
 */
public class Transition implements Cloneable {
    public Dordefen[] m_aVoovios = new Dordefen[2];
    public Transform[] m_aTR0 = new Transform[2];
    public Transform[] m_aTR1 = new Transform[2];
    public float m_fOverlapping;
    /**
     * 1 when the view turns towards the second image, else 0.
     */
    public int m_fTurnDirection;
    /**
     * Degrees; 0 for a transition that moves rather than turns.
     */
    public float m_fRotationAngle;
    public Sweep m_oSweep;

    public boolean isRotation() {
        return m_fRotationAngle != 0.0f;
    }

    public float getRotationAngle() {
        return m_fRotationAngle;
    }

    /**
     * The clone has no images: Sweep.clone links it to its own.
     */
    @Override
    public Transition clone() {
        try {
            Transition oTransition = (Transition) super.clone();
            oTransition.m_aVoovios = new Dordefen[2];
            oTransition.m_aTR0 = m_aTR0.clone();
            oTransition.m_aTR1 = m_aTR1.clone();
            return oTransition;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
