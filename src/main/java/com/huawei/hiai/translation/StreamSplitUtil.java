/*
 * Splits a byte array into consecutive chunks of len bytes, with a final shorter chunk for any
 * remainder.
 */
package com.huawei.hiai.translation;

import java.util.ArrayList;
import java.util.List;

public class StreamSplitUtil {
    public StreamSplitUtil() {
    }

    /**
     * Example: 10 bytes with len 4 give chunks of 4, 4 and 2 bytes. A null array yields an empty
     * list, and a len of 0 makes the division throw ArithmeticException.
     */
    public static synchronized List<byte[]> getListByteArray(byte[] bigByte, int len) {
        List<byte[]> listByte = new ArrayList();
        if (bigByte == null) {
            return listByte;
        } else {
            int j = 0;
            int flag = bigByte.length / len;

            for(int i = 0; i < flag; ++i) {
                byte[] temp = new byte[len];

                for(j = 0; j < len; ++j) {
                    temp[j] = bigByte[i * len + j];
                }

                listByte.add(temp);
            }

            // From here on, flag is the byte index where the full chunks end.
            flag *= len;
            if (flag < bigByte.length) {
                int less = bigByte.length - flag;
                byte[] temp = new byte[less];

                for(j = 0; j < less; ++j) {
                    temp[j] = bigByte[j + flag];
                }

                listByte.add(temp);
            }

            return listByte;
        }
    }
}
