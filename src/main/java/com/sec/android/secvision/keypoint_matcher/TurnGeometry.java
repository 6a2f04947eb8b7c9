package com.sec.android.secvision.keypoint_matcher;

import com.sec.android.secvision.solutions.virtualtour.Point;
import com.sec.android.secvision.solutions.virtualtour.Rectangle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The turn between two pictures of a virtual tour taken from one place, written from the tour modeler beside
 * EpipolarGeometry (its walk between places): the camera's focal length from the picture size, the regions of the
 * two pictures that a turn of the recorded angle leaves overlapping, and the turn found from the keypoints matched
 * there. Static state, as EpipolarGeometry's: the camera parameters first, then the regions, then the turn.
 */
public class TurnGeometry {
    private static final float DEFAULT_FOV_V = 50;
    /** The fewest matches a turn is computed from. */
    private static final int MIN_MATCHES = 4;

    private static float m_fWidth = 1024;
    private static float m_fHeight = 682;
    /** Focal length in pixels. */
    private static float m_fF = 731.277f;

    /** The search region of the first picture and of the second. */
    public static Rectangle[] m_aSearchRects = {new Rectangle(), new Rectangle()};

    /** A turn: the shift of the second picture's content against the first's, in pixels (x along the turn). */
    public static class TurnResult {
        public Point m_ptAnchor;
    }

    public static void computeCameraParameters(int nWidth, int nHeight) {
        m_fWidth = nWidth;
        m_fHeight = nHeight;
        m_fF = 0.5f * nHeight / (float) Math.tan(Math.toRadians(DEFAULT_FOV_V / 2));
    }

    /**
     * The regions that overlap after a turn of the angle (radians, positive to the right): the right part of the
     * first picture and the left part of the second, or the other way round; zero wide when the turn leaves the
     * field of view.
     */
    public static void computeSearchRegions(double angle) {
        float shift = (float) (m_fF * Math.tan(Math.min(Math.abs(angle), Math.PI / 2 - 1e-3)));
        float overlap = Math.max(0, m_fWidth - shift);
        if (angle >= 0) {
            m_aSearchRects[0] = new Rectangle(m_fWidth - overlap, 0, overlap, m_fHeight);
            m_aSearchRects[1] = new Rectangle(0, 0, overlap, m_fHeight);
        } else {
            m_aSearchRects[0] = new Rectangle(0, 0, overlap, m_fHeight);
            m_aSearchRects[1] = new Rectangle(m_fWidth - overlap, 0, overlap, m_fHeight);
        }
    }

    /**
     * The turn of matched points (lst1[i] in the first picture is lst2[i] in the second): the median shift, which
     * stray matches do not move; null for fewer than four matches.
     */
    public static TurnResult computeTurn(ArrayList<Point> lst1, ArrayList<Point> lst2) {
        int n = Math.min(lst1.size(), lst2.size());
        if (n < MIN_MATCHES) {
            return null;
        }
        float[] dx = new float[n];
        float[] dy = new float[n];
        for (int i = 0; i < n; i++) {
            dx[i] = lst1.get(i).x - lst2.get(i).x;
            dy[i] = lst1.get(i).y - lst2.get(i).y;
        }
        Arrays.sort(dx);
        Arrays.sort(dy);
        TurnResult result = new TurnResult();
        result.m_ptAnchor = new Point(dx[n / 2], dy[n / 2]);
        return result;
    }
}
