// Stand-in for the Samsung vision library's Keypoint_Match (served by no registry): one match of the native key point
// matcher, a point of the first image, the point of the second image it matches, and their descriptors' distance.
package com.sec.android.secvision.keypoint_matcher;

import java.util.ArrayList;
import java.util.List;

public class Keypoint_Match {
    public final float x1;
    public final float y1;
    public final float x2;
    public final float y2;
    public final float distance;

    public Keypoint_Match(float x1, float y1, float x2, float y2, float distance) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.distance = distance;
    }

    /**
     * The matches of the matcher's result arrays: each image's points as x, y pairs, one pair and one
     * distance a match. A missing array gives no matches.
     */
    public static List<Keypoint_Match> create_list(float[] match1, float[] match2, float[] dist) {
        List<Keypoint_Match> list = new ArrayList<Keypoint_Match>();
        if (match1 == null || match2 == null || dist == null) {
            return list;
        }
        int count = Math.min(dist.length, Math.min(match1.length, match2.length) / 2);
        for (int i = 0; i < count; i++) {
            list.add(new Keypoint_Match(match1[2 * i], match1[2 * i + 1], match2[2 * i], match2[2 * i + 1],
                    dist[i]));
        }
        return list;
    }
}
