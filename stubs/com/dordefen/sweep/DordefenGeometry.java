package com.dordefen.sweep;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Stand-in for the sweep SDK's image surface, part of its geometry engine that is not in the tree:
 * the image is drawn as vertical slices, each a pair of indices of a triangle strip. Nothing is
 * clipped: every slice counts as visible.
 */
public class DordefenGeometry {
    public int m_nSlices = 64;
    public ShortBuffer m_sbIndices;

    public void CreateVertexBuffer() {
        ShortBuffer sbIndices = ByteBuffer.allocateDirect(m_nSlices * 2 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < m_nSlices * 2; i++) {
            sbIndices.put((short) i);
        }
        sbIndices.position(0);
        m_sbIndices = sbIndices;
    }

    public void DestroyVertexBuffer(boolean bDelete) {
        m_sbIndices = null;
    }

    /**
     * The visible slices under the matrix: the first in the low 16 bits, the last in the high ones.
     */
    public int Clip(float[] fMVP) {
        return (m_nSlices - 1) << 16;
    }
}
