// Stand-in for the Huawei framework's HwCfgFilePolicy (device framework, served by no registry): finds a carrier
// configuration file by name in the device's configuration folders; the answer is null when no folder holds it.
package com.huawei.cust;

import android.os.Environment;

import java.io.File;

public class HwCfgFilePolicy {
    public static File getCfgFile(String fileName, int type) {
        File[] folders = {new File(Environment.getRootDirectory(), "etc"), new File("/vendor/etc")};
        for (File folder : folders) {
            File file = new File(folder, fileName);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
