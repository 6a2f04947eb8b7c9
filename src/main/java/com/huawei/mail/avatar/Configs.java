/*
 * Holds a 3 x 2 x 3 table of drawable resource ids that AvatarUtils indexes by model, row and
 * column.
 */
package com.huawei.mail.avatar;

import com.android.baseutils.LogUtils;

public class Configs {

    /**
     * Filled once by the static block below; each model has two rows of three drawables.
     */
    protected static final int[][][] MODEL = new int[3][2][3];

    static {
        MODEL[0] = new int[][] {
            {
                R.drawable.configs_0002, R.drawable.configs_0003, R.drawable.configs_0004
            }, {
                R.drawable.configs_0005, R.drawable.configs_0006, R.drawable.configs_0007
            }
        };
        MODEL[1] = new int[][] {
            {
                R.drawable.configs_000e, R.drawable.configs_000f, R.drawable.configs_0010
            }, {
                R.drawable.configs_0011, R.drawable.configs_0012, R.drawable.configs_0013
            }
        };
        MODEL[2] = new int[][] {
            {
                R.drawable.configs_0008, R.drawable.configs_0009, R.drawable.configs_000a
            }, {
                R.drawable.configs_000b, R.drawable.configs_000c, R.drawable.configs_000d
            }
        };
    }

    /**
     * Any index outside the table is logged and answered with MODEL[2][0][0], the drawable
     * AvatarUtils uses as its default, so a filled table entry is always returned.
     */
    public static int getModelValue(int i, int j, int k) {
        // Check index param
        if ((i < 0 || i >= 3) || (j < 0 || j >= 2) || (k < 0 || k >= 3)) {
            LogUtils.w("Configs", "index out of bound i: " + i + " j: " + j + " k: " + k);
            return MODEL[2][0][0];
        }
        return MODEL[i][j][k];
    }
}
