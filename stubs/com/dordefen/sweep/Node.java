package com.dordefen.sweep;

import com.dordefen.voo3d.data.Vector3;

/**
 * Stand-in for the sweep SDK's viewpoint, part of its geometry engine that is not in the tree: an
 * image seen from a position, in a direction, with a field of view; edges join two of them.
 */
public class Node {
    public Dordefen m_oDordefen;
    public int m_nPosition;
    public float m_fFOV;
    public Vector3 m_vDir = new Vector3();
    public Vector3 m_ptPos = new Vector3();
}
