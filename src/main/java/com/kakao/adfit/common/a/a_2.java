package com.kakao.adfit.common.a;

/** The crash report library: its one instance and its version. */
public class a_2 {

    private static final a_2 a = new a_2();

    public static a_2 a() {
        return a;
    }

    public String b() {
        return "1.0.0";
    }
}
