/*
 * Reports memory in MB. Free memory comes from ActivityManager's MemoryInfo when it gives a total
 * above zero, otherwise from MemAvailable in /proc/meminfo. Total is always read from MemTotal. b
 * turns the pair into a percent, e.g. 1536 MB free of 4096 gives 37.5.
 */
package com.kakao.adfit.common.a.a;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/** Device memory: free percent and MB, total MB (MemTotal, which MemoryInfo.totalMem also reads). */
public class m {

    public static float b(Context context) throws IOException {
        return a(context) * 100 / a();
    }

    public static float a(Context context) throws IOException {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem > 0 ? info.availMem / 1048576f : readMeminfo("MemAvailable:");
    }

    public static float a() throws IOException {
        return readMeminfo("MemTotal:");
    }

    private static float readMeminfo(String key) throws IOException {
        try (Scanner s = new Scanner(new File("/proc/meminfo"))) {
            while (!s.next().equals(key)) ;
            // /proc/meminfo values are in kB, so dividing by 1024 gives MB. The loop above skips
            // tokens up to the key, and Scanner.next throws NoSuchElementException if the key
            // never appears.
            return s.nextLong() / 1024f;
        }
    }
}
