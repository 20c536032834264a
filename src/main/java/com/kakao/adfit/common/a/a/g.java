package com.kakao.adfit.common.a.a;

import java.io.IOException;
import java.util.Scanner;

/** This process's recent log lines, "" when logcat can't be run. */
public class g {

    public static String b() {
        try (Scanner s = new Scanner(Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-t", "100",
                "--pid=" + android.os.Process.myPid()}).getInputStream()).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        } catch (IOException ex) {
            return "";
        }
    }
}
