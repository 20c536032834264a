package com.kakao.adfit.common.a.a;

import java.util.EnumMap;

/** A crash report: the text of each field. */
public class d extends EnumMap<o, String> {

    public d() {
        super(o.class);
    }
}
