/*
 * Measures the data partition in GB, dividing bytes by 1073741824 (2^30). The percent divides free
 * by total, e.g. 8 GB free of 32 GB gives 25. A missing data directory is measured through its
 * parent.
 */
package com.kakao.adfit.common.a.a;

import android.os.Environment;

import java.io.File;

/** Space of the data partition: free percent, free and total GB. */
public class k {

    public static double c() {
        return a() * 100 / b();
    }

    public static double a() {
        return getDataPartition().getFreeSpace() / 1073741824.0;
    }

    public static double b() {
        return getDataPartition().getTotalSpace() / 1073741824.0;
    }

    private static File getDataPartition() {
        File dir = Environment.getDataDirectory();
        return dir.exists() ? dir : dir.getParentFile();
    }
}
