package com.huawei.mail.avatar;

import com.android.baseutils.LogUtils;

/**
 * Table indexed [model][row][column] with sizes 3, 2 and 3. getSmallBitmap passes each value to
 * decodeResource.
 */
public class Configs {

    protected static final int[][][] MODEL = new int[3][2][3];

    static {
        MODEL[0] = new int[][] {
            {
                2130903042, 2130903043, 2130903044
            }, {
                2130903045, 2130903046, 2130903047
            }
        };
        MODEL[1] = new int[][] {
            {
                2130903054, 2130903055, 2130903056
            }, {
                2130903057, 2130903058, 2130903059
            }
        };
        MODEL[2] = new int[][] {
            {
                2130903048, 2130903049, 2130903050
            }, {
                2130903051, 2130903052, 2130903053
            }
        };
    }

    public static int getModelValue(int i, int j, int k) {
        // Check index param
        if ((i < 0 || i >= 3) || (j < 0 || j >= 2) || (k < 0 || k >= 3)) {
            LogUtils.w("Configs", "index out of bound i: " + i + " j: " + j + " k: " + k);
            return MODEL[2][0][0];
        }
        return MODEL[i][j][k];
    }
}
