/*
 * Holds fixed lookup tables for an eleven-band visualization, along with per-instance state (the
 * previous band values and amplitude) that the constructor sets to zero.
 */
package com.sec.android.secvision.sef;

@Deprecated
public class QdioVisualization {
    /**
     * Twenty-one rows of eleven values each; the entries tend to grow from the first row to the
     * last, where they level out at 18 and 19.
     */
    private static final int[][] visualizationBands = {
            { 1, 5, 4, 2, 2, 1, 1, 1, 2, 0, 1 },
            { 1, 6, 5, 3, 2, 1, 1, 2, 3, 1, 1 },
            { 2, 7, 6, 5, 3, 2, 2, 2, 3, 2, 1 },
            { 2, 8, 7, 7, 4, 3, 3, 2, 1, 3, 1 },
            { 3, 9, 9, 7, 4, 4, 3, 2, 1, 3, 2 },
            { 3, 10, 10, 8, 6, 3, 1, 2, 1, 4, 1 },
            { 3, 11, 10, 8, 7, 4, 3, 2, 1, 4, 1 },
            { 4, 12, 11, 7, 8, 4, 3, 4, 1, 4, 1 },
            { 4, 13, 12, 7, 7, 5, 3, 3, 2, 4, 1 },
            { 4, 14, 12, 10, 8, 6, 3, 2, 2, 4, 1 },
            { 5, 14, 13, 7, 9, 7, 3, 3, 3, 5, 2 },
            { 6, 14, 14, 7, 10, 6, 3, 4, 3, 5, 2 },
            { 7, 15, 15, 7, 10, 7, 3, 2, 4, 5, 2 },
            { 8, 15, 15, 7, 8, 8, 3, 3, 4, 6, 3 },
            { 10, 15, 16, 10, 12, 8, 7, 4, 5, 7, 4 },
            { 11, 16, 15, 13, 12, 10, 7, 5, 5, 8, 5 },
            { 13, 17, 17, 15, 14, 12, 10, 8, 7, 10, 7 },
            { 14, 18, 17, 16, 15, 14, 12, 10, 10, 13, 10 },
            { 16, 18, 18, 18, 16, 16, 15, 15, 15, 16, 16 },
            { 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18 },
            { 18, 19, 19, 19, 19, 19, 19, 19, 19, 19, 18 } };

    /**
     * Holds one entry per band, so its length must stay equal to the row width of the band table.
     */
    private static final int[] visualizationRandSeed = { 2, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3 };

    /**
     * Sized 11 to match the band count; widening the table rows would mean resizing this array and
     * the constructor loop as well.
     */
    private int[] prev_visualization = new int[11];
    private int prev_amplitude = 0;

    public QdioVisualization() {
        prev_amplitude = 0;
        for (int i = 0; i < 11; i++) {
            prev_visualization[i] = 0;
        }
    }
}
